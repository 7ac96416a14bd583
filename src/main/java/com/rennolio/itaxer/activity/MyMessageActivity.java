/*
 * Shows the user's messages as a list paged ten at a time, with pull-down to refresh and pull-up
 * to load more. The refresh listener sets pagenumber and requestCode, then netData posts the
 * token, user id and page to the message endpoint. The Volley success listener forwards code-0
 * replies to the Handler, which reads requestCode to decide whether to fill, replace or append to
 * messageBeanList. Both listeners read requestCode only when the reply arrives, so a new pull
 * started before then changes how the earlier reply is handled. Tapping a row opens the detail
 * screen with that row's MessageBean.
 */
package com.rennolio.itaxer.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.adapter.MyMessageAdapter;
import com.rennolio.itaxer.bean.MessageBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.StringUtil;
import com.rennolio.itaxer.util.UIHelper;
import com.rennolio.itaxer.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的消息
 */
public class MyMessageActivity extends BaseActivity {
    private TextView tv_title;
    private ListView listView;
    private SharedPreferencesUtils sp;
    private ProgressDialog pdDialog;
    /**
     * The single backing list shared with the adapter; it is mutated in place so
     * notifyDataSetChanged is enough to redraw.
     */
    private List<MessageBean> messageBeanList;
    private MyMessageAdapter myMessageAdapter;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * The ListView inside the pull-to-refresh wrapper; the adapter and item clicks are attached to
     * it, not to the wrapper.
     */
    private ListView actualListView;
    /**
     * Page numbers start at 1 and are sent with every request. The number is reset to 1 on refresh,
     * advanced before a load-more request and stepped back if that request fails.
     */
    private int pagenumber = 1;
    /**
     * 0-第一次进来，1-下拉刷新，2-上拉加载更多
     */
    private int requestCode = 0;
    private EtaxApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_award);
        init();
    }

    private void init() {
        app = (EtaxApplication) getApplication();
        sp = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
        tv_title = (TextView) findViewById(R.id.tv_title);
        listView = (ListView) findViewById(R.id.listView1);
        tv_title.setText("我的消息");
        messageBeanList = new ArrayList<MessageBean>();

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Starts with pull-down only. Pull-up is turned on once a load or refresh returns at least
        // one message.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        actualListView = mPullRefreshListView.getRefreshableView();
        registerForContextMenu(actualListView);
        //上拉下拉监听
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The mode the user actually pulled in tells a top refresh from a bottom
                // load-more.
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    // Refresh always starts again from page 1, because its reply replaces the
                    // whole list.
                    pagenumber = 1;
                    requestCode = 1;
                    netData(requestCode, "");
                } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    // After page 1 has loaded, a pull-up asks for page 2; if that fails, the
                    // listeners step it back to 1 so the next pull-up asks for page 2 again.
                    pagenumber = pagenumber + 1;
                    requestCode = 2;
                    netData(requestCode, "");
                }
            }
        });
        // The first load relies on requestCode still holding its initial 0, as only the refresh
        // listener assigns it.
        netData(0, "正在加载");
    }


    /**
     * 网络上的数据
     */
    private void netData(int code, String msg) {
        if (StringUtil.isConnect(getApplicationContext())) {
            // The modal dialog is shown only on the first load; pulls show the list's own refresh
            // indicator.
            if (code == 0) {
                pdDialog = UIHelper.showProgressMessageDialog(MyMessageActivity.this, msg);
            }
            String access_token = sp.getString("userToken");
            String user_id = sp.getString("userServerId");
            Map<String, String> map = new HashMap<String, String>();
            map.put("access_token", access_token);
            map.put("user_id", user_id);
            // Page size is fixed at 10 and must match how pagenumber is advanced.
            map.put("pagesize", 10 + "");
            map.put("pagenumber", pagenumber + "");
            RequestManager.addRequest(EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), "/v2/Tax/message"), requestSuccessListener(), requestErrorListener(), map));
        } else {
            Util.toastDialog(MyMessageActivity.this, "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 消息回调
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            //请求数据成功
            if (msg.what == 0) {
                JSONObject obj = (JSONObject) msg.obj;
                // optJSONArray gives null when "items" is absent or not an array, which is why
                // each branch checks it before looping.
                JSONArray jsonArray = obj.optJSONArray("items");
                //第一次进来
                if (requestCode == 0) {
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each element is cast to JSONObject, so every item in the array must
                            // be a JSON object.
                            JSONObject json = (JSONObject) jsonArray.opt(i);
                            MessageBean messageBean = new MessageBean();
                            messageBean.setNotify_id(json.optString("notify_id"));
                            messageBean.setContent(json.optString("content"));
                            messageBean.setDate(json.optString("date"));
                            messageBeanList.add(messageBean);
                        }
                    }
                    //有数据时才允许上拉加载
                    if (messageBeanList.size() > 0) {
                        // Pull-up is enabled only when there is something to page past; an empty
                        // first page leaves pull-down only.
                        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    mPullRefreshListView.onRefreshComplete();
                    // The adapter and click listener are created here, or by the first successful
                    // refresh if this load failed. Otherwise refresh and load-more reuse them and
                    // just notify of changes, hence their null checks.
                    myMessageAdapter = new MyMessageAdapter(getApplicationContext(), messageBeanList);
                    actualListView.setAdapter(myMessageAdapter);
                    actualListView.setOnItemClickListener(new ItemClick());
                }
                //向下拉刷新
                else if (requestCode == 1) {
                    if (jsonArray != null) {
                        // The list is cleared only when the reply has an items array, so a reply
                        // without one keeps the old messages.
                        messageBeanList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = (JSONObject) jsonArray.opt(i);
                            MessageBean messageBean = new MessageBean();
                            messageBean.setNotify_id(json.optString("notify_id"));
                            messageBean.setContent(json.optString("content"));
                            messageBean.setDate(json.optString("date"));
                            messageBeanList.add(messageBean);
                        }
                    }
                    if (messageBeanList.size() > 0) {
                        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    // Ends the refresh animation whether or not rows were added.
                    mPullRefreshListView.onRefreshComplete();
                    if (myMessageAdapter != null) {
                        myMessageAdapter.notifyDataSetChanged();
                    } else {
                        myMessageAdapter = new MyMessageAdapter(getApplicationContext(), messageBeanList);
                        actualListView.setAdapter(myMessageAdapter);
                        actualListView.setOnItemClickListener(new ItemClick());
                    }
                }
                //上拉加载更多
                else if (requestCode == 2) {
                    // New rows are appended after the existing ones; the mode is not changed here,
                    // so pull-up stays enabled even after an empty page.
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = (JSONObject) jsonArray.opt(i);
                            MessageBean messageBean = new MessageBean();
                            messageBean.setNotify_id(json.optString("notify_id"));
                            messageBean.setContent(json.optString("content"));
                            messageBean.setDate(json.optString("date"));
                            messageBeanList.add(messageBean);
                        }
                    }
                    mPullRefreshListView.onRefreshComplete();
                    if (myMessageAdapter != null) {
                        myMessageAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    class ItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The click position is one greater than the list index, so position 1 maps to the
            // first MessageBean.
            MessageBean messageBean = messageBeanList.get(position - 1);
            Intent intent = new Intent(getApplicationContext(), MyMessageDetailActivity.class);
            // The bean is sent as a Serializable extra under "messageBean", which the detail
            // screen reads to skip its own request.
            intent.putExtra("messageBean", messageBean);
            startActivity(intent);
        }

    }

    /**
     * request返回成功回调
     */
    private Response.Listener<JSONObject> requestSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObj) {
                Message msg = new Message();
                UIHelper.dissmissProgressDialog(pdDialog);
                // optInt falls back to -1 when "code" is missing, so such a reply is handled like
                // any other failure code.
                if (jsonObj.optInt("code", -1) == 0) {
                    msg.obj = jsonObj;
                    msg.what = 0;
                    handler.sendMessage(msg);
                } else if (jsonObj.optInt("code", -1) == 10119) {
                    Util.toastDialog(MyMessageActivity.this, "用户身份失效", R.drawable.error, Toast.LENGTH_SHORT);
                    // A failed load-more undoes the page step made in the refresh listener,
                    // keeping pagenumber equal to the last page actually loaded.
                    if (requestCode == 2) {
                        pagenumber = pagenumber - 1;
                    }
                    // Ends the refresh indicator on failure as well; without this the list would
                    // keep showing a pull in progress.
                    mPullRefreshListView.onRefreshComplete();
                } else {
                    Util.toastDialog(MyMessageActivity.this, jsonObj.optString("message"), R.drawable.error, Toast.LENGTH_SHORT);
                    if (requestCode == 2) {
                        pagenumber = pagenumber - 1;
                    }
                    mPullRefreshListView.onRefreshComplete();
                }
            }
        };
    }

    /**
     * request返回失败回调
     */
    private Response.ErrorListener requestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.d("ysyc map", "error");
                UIHelper.dissmissProgressDialog(pdDialog);
                UIHelper.noNetworkTip(getApplicationContext(), error);
                // A network failure rolls back the load-more page in the same way as a server
                // error code.
                if (requestCode == 2) {
                    pagenumber = pagenumber - 1;
                }
                mPullRefreshListView.onRefreshComplete();
            }
        };
    }
}
