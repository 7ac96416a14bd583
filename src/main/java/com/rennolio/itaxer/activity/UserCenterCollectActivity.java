/*
 * Shows the signed-in user's saved favourites as a paged list that can be pulled down to reload
 * and pulled up to load more. On start it reads the token and server user id from shared
 * preferences and, when a connection exists, sends page 1 through a background NetThread. Each
 * NetThread sets requestFlag and builds listeners that capture it. The shared success listener
 * uses that captured value to build the adapter (1), replace the list (2) or append to it (3).
 * Every mode fills the same helperBeanList, which the adapter and the item-click handler both
 * hold; tapping a row opens that bean in HelperWebViewActivity.
 */
package com.rennolio.itaxer.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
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
import com.rennolio.itaxer.adapter.UserCenterCollectAdapter;
import com.rennolio.itaxer.bean.HelperBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.CloundPlatformRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.StringUtil;
import com.rennolio.itaxer.util.TimeUtil;
import com.rennolio.itaxer.util.UIHelper;
import com.rennolio.itaxer.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserCenterCollectActivity extends BaseActivity{
    /**
     * Static handle to the live instance, set in init and cleared in onDestroy only while it still
     * points at this instance.
     */
    public static UserCenterCollectActivity activity = null;

    private TextView tv_Title;
    private String access_token;
    private String user_id;
    private EtaxApplication app;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Kind of the request most recently sent: 1 first load, 2 reload from page 1, 3 next page;
     * each listener copies it when created.
     */
    private int requestFlag = 0;
    /**
     * One-based page index sent to the server; reset to 1 on pull-down, advanced on pull-up and
     * stepped back if that page fails.
     */
    private int pagenumber = 1;
    private ProgressDialog pdDialog;
    public ListView actualListView;
    public UserCenterCollectAdapter userCenterCollectAdapter;
    private SharedPreferencesUtils spUtils;
    /**
     * Shared backing list: the adapter and OnItemClick keep this same reference, so it is cleared
     * and appended in place rather than replaced.
     */
    public List<HelperBean> helperBeanList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_center_collect);
        init();
    }

    /**
     * Must run after setContentView, since it looks up the title and list views from that layout.
     */
    public void init(){
        app = (EtaxApplication) getApplication();
        activity = this;
        spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
        access_token = spUtils.getString("userToken");
        user_id = spUtils.getString("userServerId");
        helperBeanList = new ArrayList<HelperBean>();
        tv_Title = (TextView)findViewById(R.id.tv_title);
        tv_Title.setText(getString(R.string.user_center_collect));
        mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
        // BOTH lets the list be pulled from the top and from the bottom, which onRefresh tells
        // apart by the current mode.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        actualListView = mPullRefreshListView.getRefreshableView();
        registerForContextMenu(actualListView);

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    pagenumber=1;
                    // Pull-down resets to page 1 and sends a type-2 request whose result replaces
                    // the list.
                    new Thread(new NetThread(2)).start();

                } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    // Advanced before the request is built so NetThread sends the new page; e.g.
                    // after page 1 this asks for page 2.
                    pagenumber++;
                    new Thread(new NetThread(3)).start();
                }
            }
        });
        // Only the first load checks connectivity; without it no request is sent and the list has
        // no adapter until a later pull succeeds.
        if (StringUtil.isConnect(getApplicationContext())) {
            // 显示提示框
            pdDialog = UIHelper.showProgressDialog(UserCenterCollectActivity.this);
            new Thread(new NetThread(1)).start();
        } else {
            Util.toastDialog(UserCenterCollectActivity.this, "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
        }
    }

    private Response.Listener<JSONObject> requestSuccessListener() {
        // Copied now because the next NetThread overwrites requestFlag; this call runs inside that
        // thread's synchronized block right after the flag is set, so the copy matches the request
        // it is attached to.
        final int flag = requestFlag;
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObj) {
                // 取消请求框
                UIHelper.dissmissProgressDialog(pdDialog);
                // A code of 0 marks success; a missing code reads as -1 and falls to the failure
                // branches below.
                if (jsonObj.optInt("code", -1) == 0 && flag == 1) {


                    JSONArray jsonArray = jsonObj.optJSONArray("items");

                    if(jsonArray != null && jsonArray.length() != 0){
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonArrayObj = (JSONObject) jsonArray.opt(i);
                            HelperBean helperBean = new HelperBean();
                            helperBean.setArticle_id(jsonArrayObj.optString("aid"));
                            helperBean.setTax_name(jsonArrayObj.optString("publisher"));
                            helperBean.setArticleTitle(jsonArrayObj.optString("title"));
                            helperBean.setUrl(jsonArrayObj.optString("url"));
                            // ctime must be a numeric string; an empty or non-numeric value makes
                            // Long.parseLong throw NumberFormatException.
                            helperBean.setCtime(TimeUtil.getTime(Long.parseLong(jsonArrayObj.optString("ctime"))));

                            helperBeanList.add(helperBean);
                        }

                    }else{
                        Util.toastDialog(UserCenterCollectActivity.this, "没有可请求的数据", R.drawable.success, Toast.LENGTH_SHORT);
                    }
                    // The adapter and click listener are built on each first-load success, even
                    // when no items came back, so later pulls find an adapter to notify.
                    userCenterCollectAdapter = new UserCenterCollectAdapter(getApplicationContext(), helperBeanList);
                    actualListView.setAdapter(userCenterCollectAdapter);
                    actualListView.setOnItemClickListener(new OnItemClick(helperBeanList));
                } else if (jsonObj.optInt("code", -1) == 0 && flag == 2){
                    // A pull-down replaces the whole list with page 1, so earlier pages are
                    // dropped before the new items are added.
                    helperBeanList.clear();
                    JSONArray jsonArray = jsonObj.optJSONArray("items");

                    if(jsonArray != null && jsonArray.length() != 0){
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonArrayObj = (JSONObject) jsonArray.opt(i);
                            HelperBean helperBean = new HelperBean();
                            helperBean.setArticle_id(jsonArrayObj.optString("aid"));
                            helperBean.setTax_name(jsonArrayObj.optString("publisher"));
                            helperBean.setArticleTitle(jsonArrayObj.optString("title"));
                            helperBean.setUrl(jsonArrayObj.optString("url"));
                            helperBean.setCtime(TimeUtil.getTime(Long.parseLong(jsonArrayObj.optString("ctime"))));

                            helperBeanList.add(helperBean);
                        }
                    }
                    mPullRefreshListView.onRefreshComplete();
                    // the first load may have failed, so the adapter may not exist yet
                    if (userCenterCollectAdapter == null) {
                        userCenterCollectAdapter = new UserCenterCollectAdapter(getApplicationContext(), helperBeanList);
                        actualListView.setAdapter(userCenterCollectAdapter);
                        actualListView.setOnItemClickListener(new OnItemClick(helperBeanList));
                    } else {
                        userCenterCollectAdapter.notifyDataSetChanged();
                    }

                } else if (jsonObj.optInt("code", -1) == 0 && flag == 3){
                    // A pull-up appends the next page after the items already shown, keeping
                    // earlier pages.
                    JSONArray jsonArray = jsonObj.optJSONArray("items");
                    if(jsonArray != null && jsonArray.length() != 0){
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonArrayObj = (JSONObject) jsonArray.opt(i);
                            HelperBean helperBean = new HelperBean();
                            helperBean.setArticle_id(jsonArrayObj.optString("aid"));
                            helperBean.setTax_name(jsonArrayObj.optString("publisher"));
                            helperBean.setArticleTitle(jsonArrayObj.optString("title"));
                            helperBean.setUrl(jsonArrayObj.optString("url"));
                            helperBean.setCtime(TimeUtil.getTime(Long.parseLong(jsonArrayObj.optString("ctime"))));

                            helperBeanList.add(helperBean);
                        }
                    }
                    mPullRefreshListView.onRefreshComplete();
                    // the first load may have failed, so the adapter may not exist yet
                    if (userCenterCollectAdapter == null) {
                        userCenterCollectAdapter = new UserCenterCollectAdapter(getApplicationContext(), helperBeanList);
                        actualListView.setAdapter(userCenterCollectAdapter);
                        actualListView.setOnItemClickListener(new OnItemClick(helperBeanList));
                    } else {
                        userCenterCollectAdapter.notifyDataSetChanged();
                    }
                } else if (flag == 1){
                    Util.toastDialog(UserCenterCollectActivity.this, jsonObj.optString("message"), R.drawable.error, Toast.LENGTH_SHORT);
                } else if (flag == 3){
                    pagenumber--;
                }
                // Stops the refresh indicator on every outcome, including the failure branches
                // that do not call it themselves.
                mPullRefreshListView.onRefreshComplete();
            }
        };
    }


    private Response.ErrorListener requestErrorListener() {
        final int flag = requestFlag;
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.d("ysyc map", "error");
                // Undo the increment made in onRefresh; e.g. a failed request for page 3 leaves
                // pagenumber at 2 so the next pull-up asks for page 3 again.
                if (flag == 3) {
                    pagenumber--;
                }
                UIHelper.dissmissProgressDialog(pdDialog);
                // Dismisses the dialog and shows the network tip for every request type, not only
                // the first load.
                UIHelper.noNetworkTip(getApplicationContext(), error);
                mPullRefreshListView.onRefreshComplete();
            }
        };
    }

    /**
     * Builds and queues one favourite-list request per run, chosen by tag; RequestManager carries
     * out the network call itself.
     */
    class NetThread extends Thread {
        private int tag = 0;

        public NetThread(int tag) {
            this.tag = tag;
        }

        @Override
        public void run() {
            super.run();
            // Locking on the class serializes every NetThread, so setting requestFlag and creating
            // the listeners that copy it cannot interleave with another thread's request.
            synchronized (NetThread.class) {
            if (tag == 1) {
                requestFlag = 1;
                Map<String, String> map = new HashMap<String, String>();
                map.put("access_token", access_token);
                map.put("user_id", user_id);
                map.put("province", "吉林省");
                map.put("pagesize", "10");
                map.put("pagenumber", pagenumber + "");
                // Every branch posts the same parameters: the stored token and user id, a fixed
                // province, a page size of 10 and the current pagenumber; only requestFlag
                // differs.
                CloundPlatformRequest request = CloundPlatformRequest.postRequest("http://api.taxapp.example/etax_admin/?app=api&mod=Tax&act=get_favorite_list", requestSuccessListener(), requestErrorListener(), map);
                RequestManager.addRequest(request);
            }else if(tag == 2){
                requestFlag = 2;
                Map<String, String> map = new HashMap<String, String>();
                map.put("access_token", access_token);
                map.put("user_id", user_id);
                map.put("province", "吉林省");
                map.put("pagesize", "10");
                map.put("pagenumber", pagenumber + "");
                CloundPlatformRequest request = CloundPlatformRequest.postRequest("http://api.taxapp.example/etax_admin/?app=api&mod=Tax&act=get_favorite_list", requestSuccessListener(), requestErrorListener(), map);
                RequestManager.addRequest(request);
            }else if(tag == 3){
                requestFlag = 3;
                Map<String, String> map = new HashMap<String, String>();
                map.put("access_token", access_token);
                map.put("user_id", user_id);
                map.put("province", "吉林省");
                map.put("pagesize", "10");
                map.put("pagenumber", pagenumber + "");
                CloundPlatformRequest request = CloundPlatformRequest.postRequest("http://api.taxapp.example/etax_admin/?app=api&mod=Tax&act=get_favorite_list", requestSuccessListener(), requestErrorListener(), map);
                RequestManager.addRequest(request);
            }else if(tag == 4){
                requestFlag = 4;
                Map<String, String> map = new HashMap<String, String>();
                map.put("access_token", access_token);
                map.put("user_id", user_id);
                map.put("province", "吉林省");
                map.put("pagesize", "10");
                map.put("pagenumber", pagenumber + "");
                CloundPlatformRequest request = CloundPlatformRequest.postRequest("http://api.taxapp.example/etax_admin/?app=api&mod=Tax&act=get_favorite_list", requestSuccessListener(), requestErrorListener(), map);
                RequestManager.addRequest(request);
            }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static handle only when it still refers to this instance, so destroying an
        // older instance does not null out a newer one.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    @Override
    public void back(View view) {
        finishActivity();
    }

    class OnItemClick implements AdapterView.OnItemClickListener {
        private List<HelperBean> helperBeanList;

        public OnItemClick(List<HelperBean> helperBeanList) {
            this.helperBeanList = helperBeanList;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list position is one higher than the bean index, so position 1 opens the first
            // bean in helperBeanList.
            HelperBean helperBean = helperBeanList.get(position - 1);
            Intent intent = new Intent(getApplicationContext(), HelperWebViewActivity.class);
            // The whole bean is passed as an extra for the web view screen to read.
            intent.putExtra("helperBean",helperBean);
            startActivity(intent);
            overridePendingTransition(R.anim.in,R.anim.out);
        }
    }
}
