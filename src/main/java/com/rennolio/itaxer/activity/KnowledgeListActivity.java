/*
 * Shows a paged list of knowledge articles for the category_id passed in the intent, and opens a
 * tapped article in HelperWebViewActivity. getArticleList posts category_id, pagesize and
 * pagenumber to get_knowledge_list. The success listener fills mArticleList and sends
 * UPDATE_ARTICLE_VIEW to mHandler, which refreshes the list through updateView. Pulling down
 * reloads page 1 and replaces the list, while pulling up requests the next page and appends it. A
 * request that errors or returns code 10000 moves pagenumber back, so the next pull-up requests
 * the same page again.
 */
package com.rennolio.itaxer.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rennolio.itaxer.AppException;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.adapter.KnowledgeArticleAdapter;
import com.rennolio.itaxer.bean.ArticleBean;
import com.rennolio.itaxer.bean.HelperBean;
import com.rennolio.itaxer.bean.parser.ArticleParser;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @类描述：知识库录表
 */
public class KnowledgeListActivity extends BaseActivity implements View.OnClickListener {

    private static final int UPDATE_ARTICLE_VIEW = 1;
    private static final int UPDATE_RECOMMEND_VIEW = 2;

    private KnowledgeArticleAdapter mAdapter;

    private ProgressDialog pdDialog;

    private ImageButton mBackBtn;//返回按钮
    private TextView mTitle;//页面标题


    /**
     * onCreate replaces this with the category_id intent extra, which is sent unchanged with every
     * list request.
     */
    private String categoryId = "0";

    /**
     * The adapter is built on this same list, so responses change it in place and updateView only
     * has to notify the adapter.
     */
    private List<ArticleBean> mArticleList;

    public ListView actualListView;

    private PullToRefreshListView mPullRefreshListView;

    /**
     * Pages are numbered from 1. The number is raised before a pull-up request and lowered when
     * that page errors or comes back empty, so it ends up naming the last page loaded.
     */
    private int pagenumber = 1;
    private int pagesize = 10;

    private EtaxApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.knowledge_list_activity);

        mArticleList = new ArrayList<ArticleBean>();

        categoryId = getIntent().getStringExtra("category_id");

        app = (EtaxApplication) getApplication();
        initView();
        getArticleList();

    }

    private void initView() {

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // At first only pull-down is allowed; onResponse switches to BOTH once a full page has
        // arrived.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);// 设置下拉刷新
        actualListView = mPullRefreshListView.getRefreshableView();
        registerForContextMenu(actualListView);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The mode tells which end was pulled. Pulling the start reloads page 1; pulling
                // the end requests the page after the last one loaded. Example: with pages 1 and 2
                // shown, a pull-up sets pagenumber to 3.
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    pagenumber = 1;
                    getArticleList();

                } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    ++pagenumber;

                    getArticleList();
                }

            }
        });

        mBackBtn = (ImageButton) findViewById(R.id.btn_back);

        mTitle = (TextView) findViewById(R.id.tv_title);
        mTitle.setText("知识库");

        mBackBtn.setOnClickListener(this);

    }

    private void updateView() {

        // 列表数据
        if (mAdapter == null) {
            mAdapter = new KnowledgeArticleAdapter(KnowledgeListActivity.this, mArticleList);
            actualListView.setAdapter(mAdapter);
        }
        actualListView.setOnItemClickListener(new OnItemClick());
        mAdapter.notifyDataSetChanged();
        // Stops the pull animation that the refresh listener started.
        mPullRefreshListView.onRefreshComplete();
    }

    /**
     * 点击文章后打开文章详情页
     */
    class OnItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {

            // The id and the relative url come from the tapped item. The url is joined to the app
            // domain before it is handed to the web view screen in the helperBean extra.
            String articleId = ((ArticleBean)((Adapter) parent.getAdapter()).getItem(position)).articleId;
            String url = ((ArticleBean)((Adapter) parent.getAdapter()).getItem(position)).url;

            Intent intent = null;

            HelperBean helperBean = new HelperBean();
            helperBean.setArticle_id(articleId);
            helperBean.setArticleTitle("文章详情");
            helperBean.setUrl(URLs.getURL(app.getDomain(), url));
            intent = new Intent(getApplicationContext(), HelperWebViewActivity.class);

            intent.putExtra("helperBean", helperBean);

            startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);
        }
    }

    /**
     * Created during activity construction, so messages are handled on that thread. It always
     * dismisses the progress dialog but refreshes the list only for UPDATE_ARTICLE_VIEW; a what of
     * 0 leaves the list and the pull state unchanged.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            UIHelper.dissmissProgressDialog(pdDialog);
            switch (msg.what) {
                case UPDATE_ARTICLE_VIEW:
                    updateView();
                    break;
                default:
                    break;
            }

        };
    };

    private void getArticleList() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("category_id", categoryId);
        map.put("pagesize", String.valueOf(pagesize));
        map.put("pagenumber", String.valueOf(pagenumber));

        EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), "/v2/Tax/get_knowledge_list"), requestSuccessListener(), requestErrorListener(),
                map);
        RequestManager.addRequest(request);
    }

    private Response.Listener<JSONObject> requestSuccessListener() {
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObj) {

                Message msg = new Message();

                // With optInt and a default of -1, a missing or non-numeric code counts as neither
                // success nor no-data.
                if (jsonObj.optInt("code", -1) == 0) {

                    ArticleParser parser = new ArticleParser();
                    try {
                        // 下拉刷新重新加载第一页时替换原有数据
                        if (pagenumber == 1) {
                            mArticleList.clear();
                        }
                        // On later pages the parsed items are appended after the ones already
                        // shown.
                        mArticleList.addAll(parser.listBuilder(jsonObj.getJSONArray("items")));
                    } catch (AppException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        msg.what = 0;
                    }
                    msg.what = KnowledgeListActivity.UPDATE_ARTICLE_VIEW;

                } else if (jsonObj.optInt("code", -1) == 10000) {
                    // Code 10000 means no data was returned. Stepping back keeps pagenumber at the
                    // last loaded page; for example, an empty pull-up to page 3 returns it to 2.
                    // The list is still refreshed so that the pull indicator stops.
                    if (pagenumber > 1) {
                        --pagenumber;
                    }
                    msg.what = KnowledgeListActivity.UPDATE_ARTICLE_VIEW;
                    UIHelper.ToastMessage(getApplicationContext(), getString(R.string.no_return_data), Toast.LENGTH_SHORT);
                } else {
                    msg.what = 0;
                }
                mHandler.sendMessage(msg);
                // More than 9 items means at least one full page of pagesize 10, so pull-up paging
                // is turned on. If the first page has only 7 items, it stays off.
                if (mArticleList.size() > 9) {
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                }
            }
        };
    }

    private Response.ErrorListener requestErrorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.d("ysyc", "error");
                UIHelper.dissmissProgressDialog(pdDialog);
                // A failed pull-up gives its page number back. onRefreshComplete is called here
                // because this path sends no message to mHandler.
                if (pagenumber > 1) {
                    --pagenumber;
                }
                mPullRefreshListView.onRefreshComplete();
                UIHelper.noNetworkTip(KnowledgeListActivity.this, error);
            }
        };
    }

    @Override
    public void onClick(View v) {
        // The header back button is the only view registered with this listener in initView.
        if (v == mBackBtn) {
            finish();
        }

    }
}
