/*
 * Lists the user's feedback entries page by page in a pull-to-refresh list. onCreate reads the
 * token and server user id, opens a progress dialog and requests page 1 from opinion_list. Pulling
 * from the top reloads page 1, and pulling from the bottom asks for the next page. The success
 * listener clears the shared feedbackList for page 1, appends the parsed items and posts to
 * mHandler. The handler closes the dialog and the refresh indicator, refreshes the adapter on
 * success and otherwise steps pagenumber back. Tapping a row marks it read locally and opens
 * UcenterMyFeedbackDetailActivity with its id and category name.
 */
package com.rennolio.itaxer.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.rennolio.itaxer.adapter.MyFeedbackAdapter;
import com.rennolio.itaxer.bean.FeedbackBean;
import com.rennolio.itaxer.bean.parser.FeedbackParser;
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

import org.json.JSONObject;

public class UcenterMyFeedbackListActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Handler code for a parsed page; 0 marks any failure and makes mHandler undo a page advance.
	 */
	private static final int UPDATE_VIEW = 1;
	private EtaxApplication app = null;
	private SharedPreferencesUtils spUtils = null;
	private String token = null;
	private String userId = null;
	public ListView actualListView;
	private ProgressDialog pdDialog = null;
	private ImageButton mBackBtn;
	private TextView mTitle;

	/**
	 * Built over feedbackList, and updateListView is always called with that same list after it
	 * changes.
	 */
	private MyFeedbackAdapter mAdapter;
	private PullToRefreshListView mPullRefreshListView;
	// 每页加载的条数
	private int pageSize = 20;
	// 数据加载的页数
	private int pagenumber = 1;
	// 是否为首次加载，刷新时不再弹出提示
	private boolean requestFlag = true;

	// 我的反馈信息列表
	private List<FeedbackBean> feedbackList = new ArrayList<FeedbackBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_feedback);
		app = (EtaxApplication) getApplication();
		spUtils = SharedPreferencesUtils
				.getSharedPreferencesUtil(getApplicationContext());
		token = spUtils.getString("userToken");
		token = spUtils.getString("userToken");
		// The server user id is sent with every page request alongside the token.
		userId = spUtils.getString("userServerId");

		initView();
		pdDialog = UIHelper.showProgressDialog(UcenterMyFeedbackListActivity.this);
		getMyFeedbackList();
	}

	private void initView() {
		mBackBtn = (ImageButton) findViewById(R.id.btn_back);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mAdapter = new MyFeedbackAdapter(this, feedbackList);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH enables pulling from the start and from the end; onRefresh tells them apart by the
		// current mode.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
							// 下拉刷新
							requestFlag = false;
							// Resetting to page 1 makes the success listener clear feedbackList
							// before adding, so a refresh replaces the list rather than appending
							// to it.
							pagenumber = 1;
							getMyFeedbackList();
						} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
							// 加载更多
							requestFlag = false;
							// The page number advances before the request and is stepped back after
							// an error or an empty page.
							++pagenumber;
							// Example: with pages 1 and 2 loaded, a pull raises pagenumber to 3.
							// If page 3 comes back empty, the success listener lowers it to 2, so
							// the next pull asks for page 3 again.
							getMyFeedbackList();
						}
					}
				});

		mTitle.setText("我的私信");
		// 返回按钮监听
		mBackBtn.setOnClickListener(this);
		actualListView.setAdapter(mAdapter);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表带有下拉刷新的头部，位置需减一
				feedbackList.get(position - 1).setIsUnread(1);
				// Only the local bean changes here and the adapter redraws it; no request is sent
				// from this handler.
				mAdapter.updateListView(feedbackList);
				Intent intent = new Intent(UcenterMyFeedbackListActivity.this,
						UcenterMyFeedbackDetailActivity.class);
				// Example: tapping the first feedback row gives position 1, which reads index 0.
				intent.putExtra("opinion_id",
						feedbackList.get(position - 1).getId());
				intent.putExtra("category_name",
						feedbackList.get(position - 1).getCategoryName());
				startActivity(intent);
			}
		});
	}
	
    /**
     * 获取我的反馈列表
     */
    private void getMyFeedbackList() {
    	// Every call reaches mHandler, which is what closes the dialog and the refresh
    	// indicator.
    	if (StringUtil.isConnect(getApplicationContext())) {
	    	Map<String, String> map = new HashMap<String, String>();
	    	map.put("access_token", token);
	    	map.put("user_id", userId);
	    	map.put("pagesize", String.valueOf(pageSize));
	    	map.put("pagenumber", String.valueOf(pagenumber));
	    	EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(
	    			app.getDomain(), "/v2/Tax/opinion_list"), requestSuccessListener(),
	    			requestErrorListener(), map);
	    	
	    	RequestManager.addRequest(request);
    	} else {
    		Util.toastDialog(UcenterMyFeedbackListActivity.this, "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
    		// A failed load-more from page 1 to page 2 comes back to 1 through this message, and
    		// the refresh indicator stops.
    		Message msg = new Message();
    		msg.what = 0;
    		mHandler.sendMessage(msg);
    	}
    }
    
    /**
     * 请求成功，返回数据
     */
    private Response.Listener<JSONObject> requestSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObj) {
            	Message msg = new Message();
                if (jsonObj.optInt("code", -1) == 0) { 
                	// pagenumber is read when the response arrives, and it decides whether this
                	// page replaces the list or extends it.
                	if (pagenumber == 1) {
                		feedbackList.clear();
                	}
                	FeedbackParser parser = new FeedbackParser();
        			try {
        				 List<FeedbackBean> list = parser.listBuilder(jsonObj.optJSONArray("items"));
        				 feedbackList.addAll(list);
        				 // An empty later page is stepped back here. The message still carries
        				 // UPDATE_VIEW, so mHandler does not step it back a second time.
        				 if (list.isEmpty() && pagenumber > 1) {
        					 --pagenumber;
        				 }
                         msg.what = UPDATE_VIEW;
        			} catch (AppException e) {
        				e.printStackTrace();
        				// A parse failure sends 0, so mHandler steps the page back just as it does
        				// for a network error.
        				msg.what = 0;
        			}
                } else {
                    // A non-zero code shows the server message only on the first load. msg.what
                    // stays 0 either way, so mHandler still undoes a page advance.
                    if(requestFlag){
                    	Util.toastDialog(UcenterMyFeedbackListActivity.this, jsonObj.optString("message"), R.drawable.error, Toast.LENGTH_SHORT);
                    }
                }
                
                mHandler.sendMessage(msg);
            }
        };
    }

    /**
     * 请求失败，返回错误
     */
    private Response.ErrorListener requestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	Message msg = new Message();
                // The 0 code makes mHandler step back a load-more page and stop the refresh
                // indicator before the network tip is shown.
                msg.what = 0;
                mHandler.sendMessage(msg);
            	
                UIHelper.noNetworkTip(getApplicationContext(), error);
                Logger.d("ysyc", "error");
            }
        };
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}
	
    /**
     * 更新界面
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// Dismissed on every message; the dialog itself is only opened for the first load.
        	UIHelper.dissmissProgressDialog(pdDialog);
            if (msg.what == UPDATE_VIEW) {
                 updateView();
           } else if (pagenumber > 1) {
                 // Example: a failed load-more for page 2 returns pagenumber to 1, while a failed
                 // page-1 load leaves it at 1.
                 --pagenumber;
           }
            // Runs for every message, success or failure, so the pull-to-refresh header or footer
            // stops spinning.
            mPullRefreshListView.onRefreshComplete();
        }
    };
    
    private void updateView() {
    	// The adapter is always refreshed, and with no items the toast appears only on the first
    	// load.
    	mAdapter.updateListView(feedbackList);
    	if (feedbackList.size() == 0) {
    		if (requestFlag) {
    			Util.toastDialog(UcenterMyFeedbackListActivity.this, "没有可请求的数据", R.drawable.success, Toast.LENGTH_SHORT);
    		}
    	}
    }
}
