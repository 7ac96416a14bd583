/*
 * Shows a paged list of help articles for one category, whose title and category id come from the
 * HelperBean in the launching intent. Every load runs a NetThread that posts the city, category, a
 * page size of 10 and the current page number to the article list endpoint through RequestManager.
 * The shared success listener then uses requestFlag to build the adapter, replace the rows or
 * append the next page. Pulling down resets pagenumber to 1, pulling up raises it first, and a
 * failed next page rolls it back. Tapping a row opens that article in HelperWebViewActivity.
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
import com.rennolio.itaxer.adapter.HelperTypeContentAdapter;
import com.rennolio.itaxer.bean.HelperBean;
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

public class HelperTypeContentActivity extends BaseActivity {

    /**
     * Its refreshable view becomes actualListView, and both listeners call onRefreshComplete on it
     * after each response or error so the refresh indicator stops.
     */
    private PullToRefreshListView mPullRefreshListView;

    public ListView actualListView;

    /**
     * Null until a successful response arrives, and the success listener tests it for null to pick
     * the first-load branch.
     */
    private HelperTypeContentAdapter helperTypeContentAdapter;

    /**
     * The one list instance behind the adapter and the click listener; a reload clears and refills
     * it in place, so both keep seeing current rows.
     */
    private List<HelperBean> helperBeanList;

    /**
     * Shown only before the first load when a network is found, and dismissed by whichever
     * listener runs.
     */
    private ProgressDialog pdDialog;

    private SharedPreferencesUtils spUtils;

    private EtaxApplication app;

    private TextView tv_Title;

    private String categoryId;

    /**
     * Read once from shared preferences in init and sent as city_id with every request.
     */
    private String city_id;

    /**
     * One value shared by all requests: NetThread sets it when it queues a request, and the
     * listeners read whatever tag was set last.
     */
    private int requestFlag = 0;

    /**
     * Page numbers start at 1. A pull-down sets it to 1, a pull-up raises it by one, and a failed
     * next page lowers it again.
     */
    private int pagenumber = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.helper_type_content);
        // init runs after setContentView because it looks up views from that layout.
        init();
    }

    public void init() {
        spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
        city_id = spUtils.getString("city_id");

        app = (EtaxApplication) getApplication();

        // init expects the intent to carry a "helperBean" extra; its category id filters the
        // request and its title fills the header.
        HelperBean helperBean = (HelperBean) getIntent().getSerializableExtra("helperBean");

        categoryId = helperBean.getCategory_id();

        tv_Title = (TextView) findViewById(R.id.tv_title);
        tv_Title.setText(helperBean.getTitle());

        helperBeanList = new ArrayList<HelperBean>();

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

        // BOTH lets the list be pulled down from the top and pulled up from the bottom, which
        // onRefresh tells apart by the current mode.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        actualListView = mPullRefreshListView.getRefreshableView();

        registerForContextMenu(actualListView);

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    pagenumber = 1;
                    new Thread(new NetThread(2)).start();
                } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    // The number is raised before the request so the request asks for the next
                    // page; for example, after the first load it is 1, a pull-up sends 2, and a
                    // failure brings it back to 1.
                    pagenumber++;
                    new Thread(new NetThread(3)).start();
                }
            }
        });

        // Without a connection only the toast appears and no request is sent, so the list stays
        // empty until the user pulls to refresh.
        if (StringUtil.isConnect(getApplicationContext())) {
            pdDialog = UIHelper.showProgressDialog(HelperTypeContentActivity.this);
            new Thread(new NetThread(1)).start();
        } else {
            Util.toastDialog(HelperTypeContentActivity.this, "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Keeps a reference to the activity's list rather than a copy, so clicks after a reload or an
     * appended page map to the current rows.
     */
    class OnItemClick implements AdapterView.OnItemClickListener {
        private List<HelperBean> helperBeanList;

        public OnItemClick(List<HelperBean> helperBeanList) {
            this.helperBeanList = helperBeanList;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // List positions run one higher than indexes into helperBeanList, so position 1 opens
            // the first article.
            HelperBean helperBean = helperBeanList.get(position - 1);
            Intent intent = new Intent(getApplicationContext(), HelperWebViewActivity.class);
            intent.putExtra("helperBean", helperBean);
            startActivity(intent);
            // Called right after startActivity so the custom enter and exit animations replace the
            // default transition.
            overridePendingTransition(R.anim.in, R.anim.out);
        }
    }

    /**
     * The tag only chooses the value stored in requestFlag; all three branches send the same
     * parameters, with pagenumber read at the moment run executes.
     */
    class NetThread extends Thread {
        private int tag = 0;

        public NetThread(int tag) {
            this.tag = tag;
        }

        @Override
        public void run() {
            super.run();
            EtaxJsonRequest jsonRequest = null;
            Map<String, String> params = new HashMap<String, String>();
            if (tag == 1) {
                // The flag is stored before the request is queued, so the listener sees it when
                // the response arrives.
                requestFlag = 1;
                params.put("city_id", city_id);
                params.put("category_id", categoryId);
                params.put("pagesize", "10");
                params.put("pagenumber", pagenumber + "");

                // Each request gets new listener objects, but they all read and write the same
                // activity fields.
                jsonRequest = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), "/v2/Tax/get_article_list"), requestSuccessListener(),
                        requestErrorListener(), params);
                RequestManager.addRequest(jsonRequest);
            } else if (tag == 2) {
                requestFlag = 2;
                params.put("city_id", city_id);
                params.put("category_id", categoryId);
                params.put("pagesize", "10");
                params.put("pagenumber", pagenumber + "");

                jsonRequest = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), "/v2/Tax/get_article_list"), requestSuccessListener(),
                        requestErrorListener(), params);
                RequestManager.addRequest(jsonRequest);
            } else if (tag == 3) {
                requestFlag = 3;
                params.put("city_id", city_id);
                params.put("category_id", categoryId);
                params.put("pagesize", "10");
                params.put("pagenumber", pagenumber + "");

                jsonRequest = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), "/v2/Tax/get_article_list"), requestSuccessListener(),
                        requestErrorListener(), params);
                RequestManager.addRequest(jsonRequest);
            }
        }
    }


    /**
     * Parses the article list response and updates the shared list according to requestFlag,
     * treating only a "code" of 0 as success.
     */
    private Response.Listener<JSONObject> requestSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObj) {
                // Dismissed on every response, including refreshes for which no dialog was shown.
                UIHelper.dissmissProgressDialog(pdDialog);
                // A missing "code" reads as -1 and counts as failure. requestFlag is set when a
                // request is queued and picks the branch here: 1 is the first load, 2 a pull-down
                // reload, 3 a pull-up next page. A success while no adapter exists is a first load.
                if (jsonObj.optInt("code", -1) == 0 && (requestFlag == 1 || helperTypeContentAdapter == null)) {
                    JSONArray jsonArray = jsonObj.optJSONArray("items");
                    // An empty first page still goes on to build the adapter below, after a toast
                    // saying there is no data.
                    if (jsonArray != null && jsonArray.length() != 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            HelperBean helperBean = new HelperBean();
                            JSONObject jsonArrayObj = (JSONObject) jsonArray.opt(i);
                            String categoryId = jsonArrayObj.optString("category_id");
                            String article_id = jsonArrayObj.optString("article_id");
                            String title = jsonArrayObj.optString("title");
                            String content = jsonArrayObj.optString("content");
                            String tax_name = jsonArrayObj.optString("tax_name");
                            String praiseCount = jsonArrayObj.optString("praise_count");

                            // The item's relative "url" is appended to what URLs.getURL returns
                            // for an empty path on the app's domain.
                            String url = URLs.getURL(app.getDomain(), "") + jsonArrayObj.optString("url");

                            helperBean.setCategory_id(categoryId);
                            helperBean.setArticle_id(article_id);
                            helperBean.setArticleTitle(title);
                            helperBean.setContent(content);
                            helperBean.setTax_name(tax_name);
                            helperBean.setUrl(url);
                            helperBean.setPraiseCount(praiseCount);

                            helperBeanList.add(helperBean);
                        }
                    } else {
                        Util.toastDialog(HelperTypeContentActivity.this, "没有可请求的数据", R.drawable.success, Toast.LENGTH_SHORT);
                    }

                    // The first load, or any success while no adapter exists, builds the adapter and
                    // click listener, even when empty, so later refreshes have an adapter to notify.
                    helperTypeContentAdapter = new HelperTypeContentAdapter(getApplicationContext(), helperBeanList);
                    actualListView.setAdapter(helperTypeContentAdapter);
                    actualListView.setOnItemClickListener(new OnItemClick(helperBeanList));
                } else if (jsonObj.optInt("code", -1) == 0 && requestFlag == 2) {
                    JSONArray jsonArray = jsonObj.optJSONArray("items");
                    if (jsonArray != null && jsonArray.length() != 0) {
                        // The list is cleared only when the reload brings items, so an empty
                        // reload leaves the current rows on screen.
                        helperBeanList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            HelperBean helperBean = new HelperBean();
                            JSONObject jsonArrayObj = (JSONObject) jsonArray.opt(i);
                            String categoryId = jsonArrayObj.optString("category_id");
                            String article_id = jsonArrayObj.optString("article_id");
                            String title = jsonArrayObj.optString("title");
                            String content = jsonArrayObj.optString("content");
                            String tax_name = jsonArrayObj.optString("tax_name");
                            String praiseCount = jsonArrayObj.optString("praise_count");

                            String url = URLs.getURL(app.getDomain(), "") + jsonArrayObj.optString("url");

                            helperBean.setCategory_id(categoryId);
                            helperBean.setArticle_id(article_id);
                            helperBean.setArticleTitle(title);
                            helperBean.setContent(content);
                            helperBean.setTax_name(tax_name);
                            helperBean.setUrl(url);
                            helperBean.setPraiseCount(praiseCount);

                            helperBeanList.add(helperBean);
                        }
                    }

                    // A response that arrives while no adapter exists is handled as a first load
                    // above, so the adapter always exists here.
                    if (helperTypeContentAdapter != null) {
                        helperTypeContentAdapter.notifyDataSetChanged();
                    }
                } else if (jsonObj.optInt("code", -1) == 0 && requestFlag == 3) {
                    JSONArray jsonArray = jsonObj.optJSONArray("items");
                    // An empty next page adds nothing and keeps the raised page number; for
                    // example, if page 3 is empty, pagenumber stays 3 and the next pull-up asks
                    // for 4.
                    if (jsonArray != null && jsonArray.length() != 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            HelperBean helperBean = new HelperBean();
                            JSONObject jsonArrayObj = (JSONObject) jsonArray.opt(i);
                            String categoryId = jsonArrayObj.optString("category_id");
                            String article_id = jsonArrayObj.optString("article_id");
                            String title = jsonArrayObj.optString("title");
                            String content = jsonArrayObj.optString("content");
                            String tax_name = jsonArrayObj.optString("tax_name");
                            String praiseCount = jsonArrayObj.optString("praise_count");

                            String url = URLs.getURL(app.getDomain(), "") + jsonArrayObj.optString("url");

                            helperBean.setCategory_id(categoryId);
                            helperBean.setArticle_id(article_id);
                            helperBean.setArticleTitle(title);
                            helperBean.setContent(content);
                            helperBean.setTax_name(tax_name);
                            helperBean.setUrl(url);
                            helperBean.setPraiseCount(praiseCount);

                            helperBeanList.add(helperBean);
                        }
                    }

                    if (helperTypeContentAdapter != null) {
                        helperTypeContentAdapter.notifyDataSetChanged();
                    }
                } else if (requestFlag == 1) {
                    Util.toastDialog(HelperTypeContentActivity.this, jsonObj.optString("message"), R.drawable.error, Toast.LENGTH_SHORT);
                } else if (requestFlag == 3) {
                    // Undoes the raise made in onRefresh so the next pull-up asks for the same
                    // page again.
                    pagenumber--;
                }
                // Called on every path through this listener, success or not, so the pull
                // indicator is always released.
                mPullRefreshListView.onRefreshComplete();
            }
        };
    }

    /**
     * Handles transport failures for all three kinds of request with the same cleanup as a failed
     * response.
     */
    private Response.ErrorListener requestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.d("ysyc map", "error");
                UIHelper.dissmissProgressDialog(pdDialog);
                // The VolleyError is passed on so the tip can reflect the kind of failure.
                UIHelper.noNetworkTip(getApplicationContext(), error);
                // Only a next-page request changes pagenumber before sending, so only it is rolled
                // back; a reload has already reset it to 1.
                if (requestFlag == 3) {
                    pagenumber--;
                }
                mPullRefreshListView.onRefreshComplete();
            }
        };
    }

    @Override
    public void back(View v) {
        finishActivity();
    }
}
