/*
 * Shows the user's past questions in a paged list, filtered by one of two categories that two
 * image buttons switch between. Each load runs on a NetThread, which under a lock on the activity
 * sets requestFlag and posts a request. The request's success and error listeners capture that
 * flag and the current requestGeneration. Responses fill, clear or extend the shared listRefers,
 * which the adapter shows. A category switch bumps requestGeneration, so late answers for the old
 * category are dropped. Tapping a row opens the chat history for that row's session_id.
 */
package com.rennolio.itaxer.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.adapter.UserCenterReferAdapter;
import com.rennolio.itaxer.bean.ReferBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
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

/**
 * @Title: UserCenterReferActivity.java
 * @Package com.rennolio.itaxer.activity
 * @Description: 向专家提问
 */
@SuppressLint("NewApi")
public class UserCenterReferActivity extends BaseActivity {

	private ProgressDialog pdDialog; // 加载时的圆形进度条
	private TextView tv_Title; // 头部标题
	private ImageView iv_E, iv_Tax; // 切换E会计、E税务问题的按钮
	// 允许用自定义的回调函数，通过实现onRefreshListener接口，我们能接收到一个用户操作的通知
	private PullToRefreshListView mPullRefreshListView;
	public ListView actualListView;

	private EtaxApplication app;
	private SharedPreferencesUtils spUtils; // 共享参数读取数据
	private String access_token; // 用户令牌
	private String user_id; // 用户编号
	private List<ReferBean> listRefers; // 向专家提问对象集合
	private UserCenterReferAdapter userCenterReferAdapter; // 向专家提问适配器
	/**
	 * NetThread sets this to 1, 2 or 3 just before building the listeners, which copy it; later
	 * changes do not affect requests already sent.
	 */
	private int requestFlag = 0; // 请求标记
	/**
	 * Raised by each category switch on the UI thread and read when listeners are built and when
	 * they fire, so each listener can tell whether it belongs to the current category.
	 */
	private volatile int requestGeneration = 0; // 分类切换次数
	/**
	 * 1-based page sent with every request: reset to 1 on pull-down and category switch, raised
	 * before load-more and lowered again when that load fails. With pages 1 and 2 loaded, a failed
	 * request for page 3 brings it back to 2.
	 */
	private int pagenumber = 1; // 分页参数
	/**
	 * Starts at "2", so the first screen loads that category until eClick changes it.
	 */
	private String category = "2"; // 分类：1 E会计 2 E税务

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_center_refer);
		init();
	}

	/**
	 * @return void
	 * @Description 初始化XML里的组件
	 */
	public void init() {
		// 下拉刷新和底部加载
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH enables the pull-down and pull-up gestures, which the listener maps to tags 2 and
		// 3.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		actualListView = mPullRefreshListView.getRefreshableView();
		// 注册一个上下文菜单
		registerForContextMenu(actualListView);

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					// Pull-down starts again from page 1; the tag-2 response clears the list
					// before refilling it.
					pagenumber = 1;
					NetThread thread = new NetThread(2);
					new Thread(thread).start();

				} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					// Raised before the request so it asks for the next page; either listener
					// lowers it again on failure.
					pagenumber += 1;
					NetThread thread = new NetThread(3);
					new Thread(thread).start();
				}
			}
		});
		app = (EtaxApplication) getApplication(); // 获取全局变量app
		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext()); // 实例化共享参数
		// Token and user id are read once here and sent in every request map.
		access_token = spUtils.getString("userToken"); // 获取用户TOKEN
		user_id = spUtils.getString("userServerId"); // 获取服务器用户编号ID
		tv_Title = (TextView) findViewById(R.id.tv_title);
		tv_Title.setText(getString(R.string.user_center_refer_title)); 
		iv_E = (ImageView) findViewById(R.id.iv_e); // 只看E会计的问题
		iv_Tax = (ImageView) findViewById(R.id.iv_tax); // 只看E税务的问题
		listRefers = new ArrayList<ReferBean>();
		// With no network, no request is sent and no adapter is created until a later pull-down
		// refresh succeeds.
		if (StringUtil.isConnect(getApplicationContext())) {
			pdDialog = UIHelper.showProgressDialog(this);
			new Thread(new NetThread(1)).start();
		} else {
			Util.toastDialog(this, "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * @return Response.Listener<JSONObject>
	 * @Description 波利万能请求封装-成功监听类
	 */
	private Response.Listener<JSONObject> requestSuccessListener() {
		// Read inside NetThread's synchronized block right after requestFlag is set, so each
		// listener keeps its own request's kind even if another NetThread runs later.
		final int flag = requestFlag;
		final int generation = requestGeneration;
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				// A response from before a category switch returns here without touching the
				// dialog, the list or the refresh header.
				if (generation != requestGeneration) {
					return;
				}
				UIHelper.dissmissProgressDialog(pdDialog); // 取消加载进度圈
				// Branches on the tag captured when this request was created; responses from
				// before a category switch are ignored. A non-zero code is
				// reported to the user only on first load; for refresh and load-more it is passed
				// over silently.
				if (jsonObj.optInt("code", -1) == 0 && flag == 1) { // 首次加载
					// optJSONArray gives null when "items" is missing or is not an array, so the
					// null check treats that like an empty page.
					JSONArray jsonArray = jsonObj.optJSONArray("items");
					if (jsonArray != null && jsonArray.length() != 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							ReferBean referBean = new ReferBean();
							JSONObject jsonArrayObj = (JSONObject) jsonArray.opt(i);

							referBean.setSession_id(jsonArrayObj.optString("session_id"));
							referBean.setTitle(jsonArrayObj.optString("title"));
							referBean.setContent(jsonArrayObj.optString("content"));
							// ctime is read as a long, 0 when absent, and stored as the string
							// TimeUtil.getTime makes of it.
							String time = TimeUtil.getTime(jsonArrayObj.optLong("ctime"));
							referBean.setCtime(time);
							referBean.setIsreply(jsonArrayObj.optString("isreply"));
							referBean.setIsread(jsonArrayObj.optString("isread"));
							listRefers.add(referBean);
						}
					} else {
						// An empty first page shows this toast and still goes on to build an
						// adapter over the empty list, so a later refresh can notify it.
						Util.toastDialog(UserCenterReferActivity.this, "没有可请求的数据", R.drawable.success, Toast.LENGTH_SHORT);
					}
					// A successful first load creates the adapter and the item click listener, and
					// so does a refresh when none exists yet. Load-more just notifies this adapter,
					// so rows it adds appear only once an adapter exists.
					userCenterReferAdapter = new UserCenterReferAdapter(getApplicationContext(), listRefers);
					actualListView.setAdapter(userCenterReferAdapter);
					actualListView.setOnItemClickListener(new OnItemClick());

				} else if (jsonObj.optInt("code", -1) == 0 && flag == 2) { // 下拉刷新
					// Cleared before parsing, so a successful refresh that returns no items leaves
					// the list empty.
					listRefers.clear();
					JSONArray jsonArray = jsonObj.optJSONArray("items");
					if (jsonArray != null && jsonArray.length() != 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							ReferBean referBean = new ReferBean();
							JSONObject jsonArrayObj = (JSONObject) jsonArray.opt(i);

							referBean.setSession_id(jsonArrayObj.optString("session_id"));
							referBean.setTitle(jsonArrayObj.optString("title"));
							referBean.setContent(jsonArrayObj.optString("content"));
							String time = TimeUtil.getTime(jsonArrayObj.optLong("ctime"));
							referBean.setCtime(time);
							referBean.setIsreply(jsonArrayObj.optString("isreply"));
							referBean.setIsread(jsonArrayObj.optString("isread"));

							listRefers.add(referBean);
						}
					}
					// Notifies the existing adapter after listRefers has changed; without an
					// adapter, one is built here just as on first load.
					if (userCenterReferAdapter != null) {
						userCenterReferAdapter.notifyDataSetChanged();
					} else {
						userCenterReferAdapter = new UserCenterReferAdapter(getApplicationContext(), listRefers);
						actualListView.setAdapter(userCenterReferAdapter);
						actualListView.setOnItemClickListener(new OnItemClick());
					}

				} else if (jsonObj.optInt("code", -1) == 0 && flag == 3) { // 底部加载更多
					JSONArray jsonArray = jsonObj.optJSONArray("items");
					if (jsonArray != null && jsonArray.length() != 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							ReferBean referBean = new ReferBean();
							JSONObject jsonArrayObj = (JSONObject) jsonArray.opt(i);

							referBean.setSession_id(jsonArrayObj.optString("session_id"));
							referBean.setTitle(jsonArrayObj.optString("title"));
							referBean.setContent(jsonArrayObj.optString("content"));
							String time = TimeUtil.getTime(jsonArrayObj.optLong("ctime"));
							referBean.setCtime(time);
							referBean.setIsreply(jsonArrayObj.optString("isreply"));
							referBean.setIsread(jsonArrayObj.optString("isread"));

							listRefers.add(referBean);
						}
					}
					// With no adapter yet, the appended rows stay in listRefers and are not shown
					// until one is created.
					if (userCenterReferAdapter != null) {
						userCenterReferAdapter.notifyDataSetChanged();
					}

				} else if (flag == 1) {
					Util.toastDialog(UserCenterReferActivity.this, jsonObj.optString("message"), R.drawable.error, Toast.LENGTH_SHORT);
				} else if (flag == 3) {
					// Undoes the increment made by the pull-up, so the next pull-up asks for the
					// same page again.
					pagenumber -= 1; // 加载失败，回退页码
				}
				// Runs for every response of the current category, including the first load where no
				// pull gesture is pending, so the header or footer stops spinning.
				mPullRefreshListView.onRefreshComplete(); // 更新数据时更新刷新列表的底部和头部
			}
		};
	}

	/**
	 * @return Response.ErrorListener
	 * @Description 波利万能请求封装-失败监听类
	 */
	private Response.ErrorListener requestErrorListener() {
		final int flag = requestFlag;
		final int generation = requestGeneration;
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.d("ysyc map", "error");
				// Only a failed load-more of the current category lowers the page, so a late
				// failure cannot change the new category's page count. Unlike the success
				// listener, this one still closes the dialog and the refresh header for stale
				// requests.
				if (flag == 3 && generation == requestGeneration) {
					pagenumber -= 1; // 加载失败，回退页码
				}
				UIHelper.dissmissProgressDialog(pdDialog); // 取消加载进度圈
				// Passes the Volley error to UIHelper, which tells the user about the network
				// state.
				UIHelper.noNetworkTip(getApplicationContext(), error); // 检测网络提示返回的状态码
				mPullRefreshListView.onRefreshComplete(); // 更新数据时更新刷新列表的底部和头部
			}
		};
	}

	@Override
	public void back(View view) {
		finishActivity();
	}

	/**
	 * @param view
	 * @return void
	 * @Description 只看E会计的问题
	 */
	public void eClick(View view) {
		// Raising requestGeneration first makes responses still in flight for the other category
		// be ignored. The list is then cleared and redrawn, and this button is disabled so it
		// cannot be tapped again. A tag-1 load follows, and its response builds a fresh adapter.
		pagenumber = 1;
		requestGeneration++;
		iv_E.setEnabled(false);
		iv_Tax.setEnabled(true);
		listRefers.clear();
		if (userCenterReferAdapter != null) {
			userCenterReferAdapter.notifyDataSetChanged();
		}
		category = "1";
		iv_E.setBackgroundResource(R.drawable.topic_e_select);
		iv_Tax.setBackgroundResource(R.drawable.topic_tax);
		if (StringUtil.isConnect(getApplicationContext())) {
			pdDialog = UIHelper.showProgressDialog(this);
			new Thread(new NetThread(1)).start();
		} else {
			Util.toastDialog(this, "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * @param view
	 * @return void
	 * @Description 只看E税务的问题
	 */
	public void taxClick(View view) {
		// Same steps as eClick, with the buttons' roles swapped and category set to "2".
		pagenumber = 1;
		requestGeneration++;
		iv_Tax.setEnabled(false);
		iv_E.setEnabled(true);
		listRefers.clear();
		if (userCenterReferAdapter != null) {
			userCenterReferAdapter.notifyDataSetChanged();
		}
		category = "2";
		iv_E.setBackgroundResource(R.drawable.topic_e);
		iv_Tax.setBackgroundResource(R.drawable.topic_tax_select);
		if (StringUtil.isConnect(getApplicationContext())) {
			pdDialog = UIHelper.showProgressDialog(this);
			new Thread(new NetThread(1)).start();
		} else {
			Util.toastDialog(this, "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * @Title: UserCenterReferActivity.java
	 * @Package com.rennolio.itaxer.activity
	 * @Description: 请求提问历史列表
	 */
	class NetThread extends Thread {
		/**
		 * 1 means first load, 2 pull-down refresh and 3 load-more; any other value sends nothing.
		 */
		private int tag = 0;

		public NetThread(int tag) {
			this.tag = tag;
		}

		@Override
		public void run() {
			super.run();
			// Locking the activity makes setting requestFlag and building the listeners one step,
			// so two threads cannot interleave and capture each other's flag.
			synchronized (UserCenterReferActivity.this) {
			if (tag == 1) { // 首次加载
				requestFlag = 1;
				Map<String, String> map = new HashMap<String, String>();
				map.put("access_token", access_token);
				map.put("user_id", user_id);
				map.put("category", category);
				// Every request asks for 20 items; the three branches differ only in the
				// requestFlag they set.
				map.put("pagesize", "20");
				map.put("pagenumber", "" + pagenumber);
				EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), "/v2/Tax/get_question_history_list"),
						requestSuccessListener(), requestErrorListener(), map);
				RequestManager.addRequest(request);

			} else if (tag == 2) { // 下拉刷新
				requestFlag = 2;
				Map<String, String> map = new HashMap<String, String>();
				map.put("access_token", access_token);
				map.put("user_id", user_id);
				map.put("category", category);
				map.put("pagesize", "20");
				map.put("pagenumber", "" + pagenumber);
				EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), "/v2/Tax/get_question_history_list"),
						requestSuccessListener(), requestErrorListener(), map);
				RequestManager.addRequest(request);

			} else if (tag == 3) { // 底部加载更多
				requestFlag = 3;
				Map<String, String> map = new HashMap<String, String>();
				map.put("access_token", access_token);
				map.put("user_id", user_id);
				map.put("category", category);
				map.put("pagesize", "20");
				map.put("pagenumber", "" + pagenumber);
				EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), "/v2/Tax/get_question_history_list"),
						requestSuccessListener(), requestErrorListener(), map);
				RequestManager.addRequest(request);
			}
			}
		}
	}

	/**
	 * @Title: UserCenterReferActivity.java
	 * @Package com.rennolio.itaxer.activity
	 * @Description: LISTVIEW项目点击事件
	 */
	class OnItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Opens ChatHistoryActivity with the tapped row's session_id as the "session_id"
			// extra.
			Intent intent = new Intent(getApplicationContext(), ChatHistoryActivity.class);
			// 获取用户点击项的session_id（列表带一个头部，位置减一）
			String sessionId = listRefers.get(position - 1).getSession_id();
			intent.putExtra("session_id", sessionId);
			// 跳转到聊天界面
			startActivity(intent);
			// Replaces the default window transition with the app's in and out animations.
			overridePendingTransition(R.anim.in, R.anim.out);
		}
	}
}
