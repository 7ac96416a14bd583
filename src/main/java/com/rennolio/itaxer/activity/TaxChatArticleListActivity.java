/*
 * Shows one taxchat's content as a paged pull-to-refresh list, in one of two modes: articles
 * filtered by category (articleType 1) or recommendations (articleType 2). Each fetch is a Volley
 * POST; its success listener fills the shared lists and posts a message to mHandler, whose
 * updateView binds the matching adapter and ends the refresh. A failure result or network error
 * ends the refresh and rolls pagenumber back one page. A category popup, a sub-category tab bar
 * and a feedback popup change categoryId or open other activities. The pull-to-refresh listener
 * reads articleType to repeat the fetch for the current mode.
 */
package com.rennolio.itaxer.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rennolio.itaxer.AppException;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.IListItemButtonClick;
import com.rennolio.itaxer.adapter.TaxchatArticleAdapter;
import com.rennolio.itaxer.bean.HelperBean;
import com.rennolio.itaxer.bean.TaxchatArticleBean;
import com.rennolio.itaxer.bean.TaxchatArticleCategoryBean;
import com.rennolio.itaxer.bean.TaxchatRecommendBean;
import com.rennolio.itaxer.bean.parser.TaxchatArticleCategoryParser;
import com.rennolio.itaxer.bean.parser.TaxchatArticleParser;
import com.rennolio.itaxer.bean.parser.TaxchatRemmendParser;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.ui.ActionItem;
import com.rennolio.itaxer.ui.PopupMenu;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TaxChatArticleListActivity extends BaseActivity implements OnClickListener, IListItemButtonClick {

    /**
     * Starts at "0", the top-level category. The article callback refreshes the category lists
     * only when the server echoes category_id 0.
     */
    private String categoryId = "0";
    private String taxchatId;
    private String taxchatName;
    private String token;
    private String userId;
    /**
     * Sent as the page size, and matches the threshold of 9 used before loading further pages is
     * allowed.
     */
    private int pagesize = 10;
    /**
     * Only ever read, at tab-building time, so the first tab (index 0) is the one shown selected.
     */
    private int columnSelectIndex = 0;
    /**
     * Set by getArticleList and getRecommendList. The pull-to-refresh listener reads it to decide
     * which request to repeat.
     */
    private int articleType = 1;// 1为精华文章，2为推荐看点
    private HorizontalScrollView mScrollView;
    private TextView mTitle;
    private ImageButton mBackBtn, articleBtn, recommendBtn, feedbackBtn;
    private PullToRefreshListView mPullRefreshListView;
    public ListView actualListView;
    private TaxchatArticleAdapter mAdapter, mRecommendAdapter;
    private LinearLayout mTaxchatHorizontal, mTaxchatRadiogroup;// 文章子类别选择栏

    private List<TaxchatArticleBean> mArticleList = new ArrayList<TaxchatArticleBean>();
    private List<TaxchatRecommendBean> mRecommendList = new ArrayList<TaxchatRecommendBean>();

    /**
     * Cleared and refilled in place, so the popup listener can index the same object it listed.
     */
    private List<TaxchatArticleCategoryBean> aritcleCategoryList = new ArrayList<TaxchatArticleCategoryBean>(); // 文章总的类别
    private List<TaxchatArticleCategoryBean> feedbackCategoryList = new ArrayList<TaxchatArticleCategoryBean>(); // 意见反馈类别
    /**
     * After a top-level pick this holds a single entry carrying the chosen id. The server's
     * sub-categories are appended after it, so index 0 always reloads the parent category.
     */
    private List<TaxchatArticleCategoryBean> subAritcleCategoryList = new ArrayList<TaxchatArticleCategoryBean>(); // 文章子类列表
    private int requestFlag = 0;
    /**
     * One-based. Incremented on pull-from-end and decremented when that load fails.
     */
    private int pagenumber = 1;
    private SharedPreferencesUtils spUtils;
    private EtaxApplication app;
    /**
     * Any other message value, always 0 in the listeners below, means the request produced nothing
     * to show.
     */
    private static final int UPDATE_ARTICLE_VIEW = 1;
    private static final int UPDATE_RECOMMEND_VIEW = 2;
    private ProgressDialog pdDialog;// 更新数据
    private String domain;

    /**
     * Every message dismisses the progress dialog. On failure the page count is rolled back so the
     * next pull-from-end asks for the same page again; for example, a failed load of page 3 leaves
     * pagenumber at 2, and the next pull requests 3.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            UIHelper.dissmissProgressDialog(pdDialog);
            if (msg.what == UPDATE_ARTICLE_VIEW) {
                updateView(1);
            } else if (msg.what == UPDATE_RECOMMEND_VIEW) {
                updateView(2);
            } else {
                mPullRefreshListView.onRefreshComplete();
                if (pagenumber > 1) {
                    pagenumber--;
                }
            }
        }
    };

    /**
     * The user token is read before initView and the first fetch, because every request sends it
     * as access_token.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.taxchat_article_list);
        spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(this.getApplicationContext());
        token = spUtils.getString("userToken");
        userId = spUtils.getString("userServerId");

        Intent i = getIntent();
        taxchatId = i.getStringExtra("taxchat_id");
        taxchatName = i.getStringExtra("taxchat_name");
        app = (EtaxApplication) this.getApplication();
        domain = app.getDomain();
        // Views must exist before the first request, since its callbacks call mPullRefreshListView
        // and the tab layouts.
        initView();
        pdDialog = UIHelper.showProgressDialog(this);
        getArticleList();
    }

    private void initView() {
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Only pull-from-start at first. The article callback widens this to both directions once
        // a full page has arrived.
        mPullRefreshListView.setMode(Mode.PULL_FROM_START);
        actualListView = mPullRefreshListView.getRefreshableView();
        registerForContextMenu(actualListView);
        mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling from the top restarts at page 1, which makes the callbacks clear the
                // list. Pulling from the bottom asks for the next page, whose items are appended.
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    pagenumber = 1;
                    if (articleType == 1) {
                        getArticleList();
                    } else if (articleType == 2) {
                        getRecommendList();
                    }
                } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    pagenumber++;
                    if (articleType == 1) {
                        getArticleList();
                    } else if (articleType == 2) {
                        getRecommendList();
                    }
                }
            }
        });

        mBackBtn = ((ImageButton) findViewById(R.id.btn_back));
        mTitle = ((TextView) findViewById(R.id.tv_title));
        articleBtn = (ImageButton) findViewById(R.id.taxchat_article);
        recommendBtn = (ImageButton) findViewById(R.id.taxchat_recommend);
        feedbackBtn = (ImageButton) findViewById(R.id.taxchat_feedback);
        mTaxchatHorizontal = (LinearLayout) findViewById(R.id.taxchat_horizontal);
        mTaxchatRadiogroup = (LinearLayout) findViewById(R.id.taxchat_radiogroup);
        mScrollView = (HorizontalScrollView) findViewById(R.id.taxchat_scrollview);
        mScrollView.setHorizontalScrollBarEnabled(false);
        // The sub-category bar stays hidden until initTabColumn builds it for a chosen category.
        mTaxchatHorizontal.setVisibility(View.GONE);

        mTitle.setText(taxchatName);
        mBackBtn.setOnClickListener(this);
        articleBtn.setOnClickListener(this);
        recommendBtn.setOnClickListener(this);
        feedbackBtn.setOnClickListener(this);
    }

    /**
     * Nulling the recommendation adapter means a later switch back to recommendations makes
     * updateView build and set a fresh adapter. The same holds the other way in getRecommendList.
     */
    private void getArticleList() {
        mRecommendAdapter = null;
        articleType = 1;
        Map<String, String> map = new HashMap<String, String>();
        map.put("access_token", token);
        map.put("taxchat_id", taxchatId);
        // categoryId is "0" until a category or sub-category tab is picked, and keeps the last
        // pick across refreshes and pages.
        map.put("category_id", categoryId);
        map.put("pagesize", String.valueOf(pagesize));
        map.put("pagenumber", String.valueOf(pagenumber));
        EtaxJsonRequest jsObjRequest = EtaxJsonRequest.postRequest(
                URLs.getURL(app.getDomain(), "/v2/Tax/taxchat_article_list"), requestSuccessListener(),
                requestErrorListener(), map);
        RequestManager.addRequest(jsObjRequest);
    }

    private void getRecommendList() {
        mAdapter = null;
        articleType = 2;
        // Recommendations are not split by category, so the sub-category bar is hidden and no
        // category_id is sent.
        mTaxchatHorizontal.setVisibility(View.GONE);
        Map<String, String> map = new HashMap<String, String>();
        map.put("access_token", token);
        map.put("taxchat_id", taxchatId);
        map.put("pagesize", String.valueOf(pagesize));
        map.put("pagenumber", String.valueOf(pagenumber));
        EtaxJsonRequest jsObjRequest = EtaxJsonRequest.postRequest(
                URLs.getURL(app.getDomain(), "/v2/Tax/get_recommend_list"), requestRecommendSuccessListener(),
                requestErrorListener(), map);
        RequestManager.addRequest(jsObjRequest);
    }

    // 请求文章列表,成功回调
    private Listener<JSONObject> requestSuccessListener() {

        // Code 0 is success and code 10000 means no data, which shows a toast. Any other code, or
        // an AppException from a parser, is reported as failure with message value 0.
        return new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObj) {
                Message msg = new Message();
                if (jsonObj.optInt("code", -1) == 0) {
                    TaxchatArticleParser parser = new TaxchatArticleParser();
                    TaxchatArticleCategoryParser categoryParser = new TaxchatArticleCategoryParser();
                    try {
                        List<TaxchatArticleBean> list = parser.listBuilder(jsonObj.optJSONArray("items"));
                        // 不是查询子类别的时候，都为初始 ，则更新
                        if (jsonObj.optInt("category_id", -1) == 0) {
                            aritcleCategoryList.clear();
                            aritcleCategoryList
                                    .addAll(categoryParser.listBuilder(jsonObj.optJSONArray("taxchat_category")));
                            // Unlike the article categories, this list is replaced rather than
                            // refilled. The feedback popup reads whichever list is current.
                            feedbackCategoryList = categoryParser.listBuilder(jsonObj.optJSONArray("opinion_category"));
                        } else if (subAritcleCategoryList.size() == 1) {
                            subAritcleCategoryList.addAll(categoryParser.listBuilder(jsonObj
                                    .optJSONArray("taxchat_category")));
                            initTabColumn();
                        }
                        // Page 1 replaces the list, while later pages append, so page 2 with 10
                        // items grows a 10-item list to 20.
                        if (pagenumber == 1) {
                            mArticleList.clear();
                        }
                        mArticleList.addAll(list);
                        msg.what = UPDATE_ARTICLE_VIEW;

                    } catch (AppException e) {
                        e.printStackTrace();
                        msg.what = 0;
                    }
                } else if (jsonObj.optInt("code", -1) == 10000) { // 没有获取到数据
                    msg.what = 0;
                    UIHelper.ToastMessage(getApplicationContext(), getString(R.string.no_return_data), Toast.LENGTH_SHORT);
                } else {
                    msg.what = 0;
                }
                mHandler.sendMessage(msg);
                // Example: a first page of 10 items gives size 10 > 9 and enables pull-from-end,
                // while a first page of 7 keeps pull-from-start only. Nothing in this class sets
                // the mode back.
                if (mArticleList.size() > 9) {
                    mPullRefreshListView.setMode(Mode.BOTH);
                }
            }
        };
    }

    // 请求推荐看点,成功回调
    private Listener<JSONObject> requestRecommendSuccessListener() {

        // Same result handling as the article listener, but with no category lists and no
        // pull-mode change.
        return new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObj) {
                Message msg = new Message();
                if (jsonObj.optInt("code", -1) == 0) {
                    TaxchatRemmendParser parser = new TaxchatRemmendParser();
                    try {
                        List<TaxchatRecommendBean> list = parser.listBuilder(jsonObj.optJSONArray("items"));
                        // As with articles, page 1 replaces the list and later pages append to it.
                        if (pagenumber == 1) {
                            mRecommendList.clear();
                        }
                        mRecommendList.addAll(list);
                        msg.what = UPDATE_RECOMMEND_VIEW;
                    } catch (AppException e) {
                        e.printStackTrace();
                        msg.what = 0;
                    }
                } else if (jsonObj.optInt("code", -1) == 10000) { // 没有获取到数据
                    msg.what = 0;
                    UIHelper.ToastMessage(getApplicationContext(), getString(R.string.no_return_data), Toast.LENGTH_SHORT);
                } else {
                    msg.what = 0;
                }
                mHandler.sendMessage(msg);
            }
        };
    }

    /**
     * Shared by both requests. It does directly what mHandler does for a failure message, because
     * no message is posted on a network error.
     */
    private ErrorListener requestErrorListener() {
        return new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.d("ysyc", "error");
                UIHelper.dissmissProgressDialog(pdDialog);
                mPullRefreshListView.onRefreshComplete();
                if (pagenumber > 1) {
                    pagenumber--;
                }
                UIHelper.noNetworkTip(TaxChatArticleListActivity.this, error);
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            this.finishActivity();
        } else if (v.getId() == R.id.taxchat_article) {
            PopupMenu popup = new PopupMenu(this);
            // The popup is shown only after the categories have come back from the first article
            // response.
            if (aritcleCategoryList == null || aritcleCategoryList.size() == 0) {
                return;
            }
            for (int i = 0; i < aritcleCategoryList.size(); i++) {
                popup.addActionItem(new ActionItem(i, aritcleCategoryList.get(i).getTitle()));
            }
            popup.show(findViewById(R.id.taxchat_article));
            popup.setAnimStyle(4);
            popup.setOnActionItemClickListener(new PopupMenu.OnActionItemClickListener() {
                @Override
                public void onItemClick(PopupMenu source, int pos, int actionId) {
                    // 根据pos获取分类ID
                    categoryId = aritcleCategoryList.get(pos).getId();
                    // 重置子类别
                    subAritcleCategoryList.clear();
                    subAritcleCategoryList
                            .add(new TaxchatArticleCategoryBean(categoryId, "\u5168\u90e8", 0));
                    // A new category starts from page 1, so the callback clears the old articles
                    // instead of appending to them.
                    pagenumber = 1;
                    pdDialog = UIHelper.showProgressDialog(TaxChatArticleListActivity.this);
                    getArticleList();
                }
            });

        } else if (v.getId() == R.id.taxchat_recommend) {
            // The page is reset on every press, so the recommendations are reloaded from the
            // first page.
            pagenumber = 1;
            // No progress dialog is opened on this path, unlike the category selections.
            getRecommendList();
        } else if (v.getId() == R.id.taxchat_feedback) {
            // Feedback categories come only from an article response with category_id 0, so the
            // popup stays empty until one arrives.
            if (feedbackCategoryList == null || feedbackCategoryList.size() == 0) {
                return;
            }
            PopupMenu popup = new PopupMenu(this);
            for (int i = 0; i < feedbackCategoryList.size(); i++) {
                popup.addActionItem(new ActionItem(i, feedbackCategoryList.get(i).getTitle()));
            }
            popup.show(findViewById(R.id.taxchat_feedback));
            popup.setAnimStyle(4);
            popup.setOnActionItemClickListener(new PopupMenu.OnActionItemClickListener() {
                @Override
                public void onItemClick(PopupMenu source, int pos, int actionId) {
                    // 根据pos获取分类ID以及标题
                    // 跳转反馈内容填写页面
                    Intent intent = new Intent(TaxChatArticleListActivity.this, TaxchatFeedbackActivity.class);
                    // The feedback screen gets both the chosen category and the current taxchat
                    // identity as extras.
                    intent.putExtra("category_name", feedbackCategoryList.get(pos).getTitle());
                    intent.putExtra("category_id", feedbackCategoryList.get(pos).getId());
                    intent.putExtra("taxchat_id", taxchatId);
                    intent.putExtra("taxchat_name", taxchatName);
                    startActivity(intent);
                }
            });
        }
    }

    /** 初始化文章子类别栏 */
    private void initTabColumn() {
        // Old tabs are removed first, so rebuilding never duplicates them.
        mTaxchatHorizontal.setVisibility(View.VISIBLE);
        mTaxchatRadiogroup.removeAllViews();
        int count = subAritcleCategoryList.size();
        for (int i = 0; i < count; i++) {
            TextView columnTextView = new TextView(this);
            columnTextView.setTextAppearance(this, R.style.taxchat_category_scroll_view_item_text);
            columnTextView.setBackgroundResource(R.drawable.selector_taxchat_radio_button_bg);
            columnTextView.setGravity(Gravity.CENTER);
            columnTextView.setPadding(10, 5, 10, 5);
            // The view id is the tab's index in subAritcleCategoryList, which the click handler
            // uses for lookup. For example, tapping the third tab has id 2 and loads
            // subAritcleCategoryList.get(2).getId().
            columnTextView.setId(i);
            columnTextView.setText(subAritcleCategoryList.get(i).getTitle());
            if (columnSelectIndex == i) {
                columnTextView.setSelected(true);
            }
            columnTextView.setOnClickListener(new OnClickListener() {
                /** 点击选择哪个子类别 */
                public void onClick(View v) {
                    // Selection is kept by hand: the tapped child is selected and every other
                    // child is cleared, so at most one tab looks selected.
                    for (int i = 0; i < mTaxchatRadiogroup.getChildCount(); i++) {
                        View localView = mTaxchatRadiogroup.getChildAt(i);
                        if (localView != v) {
                            localView.setSelected(false);
                        } else {
                            localView.setSelected(true);
                        }
                    }

                    categoryId = subAritcleCategoryList.get(v.getId()).getId();
                    // A sub-category change restarts paging, so its first page replaces the list.
                    pagenumber = 1;
                    // 请求数据
                    pdDialog = UIHelper.showProgressDialog(TaxChatArticleListActivity.this);
                    getArticleList();
                }
            });
            mTaxchatRadiogroup.addView(columnTextView, i);

        }
    }

    /** 更新listview的显示 */
    private void updateView(int type) {

        // An adapter is created only when the field is null, which happens on first use and after
        // a mode switch. Otherwise the existing adapter is told that its list, updated in place by
        // the callbacks, has changed.
        if (type == 1) {
            if (mAdapter == null) {
                mAdapter = new TaxchatArticleAdapter(this, mArticleList, null, this,domain);
                actualListView.setAdapter(mAdapter);
            }
            // Setting the listener again replaces the earlier one, so only one OnItemClick is ever
            // attached.
            actualListView.setOnItemClickListener(new OnItemClick());
            mAdapter.notifyDataSetChanged();
        } else if (type == 2) {
            if (mRecommendAdapter == null) {
                mRecommendAdapter = new TaxchatArticleAdapter(this, null, mRecommendList, this,domain);
                actualListView.setAdapter(mRecommendAdapter);
            }
            actualListView.setOnItemClickListener(new OnItemClick());
            mRecommendAdapter.notifyDataSetChanged();
        }
        // 下拉刷新完成
        mPullRefreshListView.onRefreshComplete();

    }

    /**
     * Called by the adapter for buttons inside a row. position indexes mRecommendList, and for
     * "link", index selects an entry of that row's nested list.
     */
    @Override
    public void onListBtnClick(View item, String tag, int position, int index) {
        if ("link".equals(tag)) {
            String articleId = mRecommendList.get(position).getList().get(index).getArticleId();
            String url = mRecommendList.get(position).getList().get(index).getUrl();
            String title = mRecommendList.get(position).getList().get(index).getTitle();
            String praiseCount = mRecommendList.get(position).getList().get(index).getPraiseCount();
            HelperBean helperBean = new HelperBean();
            helperBean.setArticle_id(articleId);
            helperBean.setArticleTitle(title);
            // The article URL from the server is combined with the current domain, as the list
            // requests do.
            helperBean.setUrl(URLs.getURL(app.getDomain(), url));
            helperBean.setTax_name(taxchatName);
            helperBean.setPraiseCount(praiseCount);
            Intent intent = new Intent(getApplicationContext(), HelperWebViewActivity.class);
            intent.putExtra("helperBean", helperBean);
            startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);
        } else if ("title".equals(tag)) {
            // "title" opens the brief screen with the row's title, content and image as extras.
            Intent intent = new Intent(getApplicationContext(), TaxchatBriefActivity.class);
            intent.putExtra("title", mRecommendList.get(position).getTitle());
            intent.putExtra("content", mRecommendList.get(position).getContent());
            intent.putExtra("url", mRecommendList.get(position).getImg());
            startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);
        }
    }

    /** 条目点击事件 */
    class OnItemClick implements OnItemClickListener {

        /**
         * The clicked bean is taken from the list's own adapter at the given position. It is
         * packed into a HelperBean with a domain-qualified URL and opened in the web view screen
         * with the same transition as the link buttons.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 点击时跳转页面
            String articleId = ((TaxchatArticleBean) parent.getAdapter().getItem(position)).getArticleId();
            String url = ((TaxchatArticleBean) parent.getAdapter().getItem(position)).getUrl();
            String title = ((TaxchatArticleBean) parent.getAdapter().getItem(position)).getTitle();
            String praiseCount = ((TaxchatArticleBean) parent.getAdapter().getItem(position)).getPraiseCount();
            HelperBean helperBean = new HelperBean();
            helperBean.setArticle_id(articleId);
            helperBean.setArticleTitle(title);
            helperBean.setUrl(URLs.getURL(app.getDomain(),  url));
            helperBean.setTax_name(taxchatName);
            helperBean.setPraiseCount(praiseCount);
            Intent intent = new Intent(getApplicationContext(), HelperWebViewActivity.class);
            intent.putExtra("helperBean", helperBean);
            startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);
        }
    }
}
