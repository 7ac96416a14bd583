/*
 * Shows one taxpayer's notices in a pull-to-refresh list, fetched page by page from the notify
 * list endpoint, and opens a notice's detail screen on tap. initView reads the token and user id
 * from shared preferences. It starts the first load when a MessageBean extra is present and the
 * network is up. Each load runs a NetThread that sets requestFlag and posts a request whose
 * listeners copy that flag, so the response handler knows whether it answers the first load (1), a
 * pull-down refresh (2) or a load-more (3). All responses fill the one listMessages list, which
 * the adapter and the click listener share.
 */
package com.rennolio.itaxer.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.adapter.MessageCompanyAdapter;
import com.rennolio.itaxer.bean.CompanyBean;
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

public class MessageCompanyListViewActivity extends BaseActivity {
	
	/**
	 * The ListView wrapped by mPullRefreshListView; the adapter and the item-click listener are
	 * set on it, not on the wrapper.
	 */
	public ListView actualListView;
	private PullToRefreshListView mPullRefreshListView;

	private EtaxApplication app;
	private TextView tv_Title;
	private String access_token;
	private SharedPreferencesUtils spUtils;
	private ProgressDialog pdDialog;
	private MessageBean messageBean;
	/**
	 * Rows shown in the list. The same list object goes to the adapter and to OnItemClick, so
	 * clearing and refilling it in place keeps both in step without rebuilding them.
	 */
	private List<CompanyBean> listMessages;
	private MessageCompanyAdapter messageCompanyAdapter;
	private String companyName; 
	private String taxpayer_id = "";
	/**
	 * Points at the most recently initialized instance; set in initView and not cleared anywhere
	 * here.
	 */
	public static MessageCompanyListViewActivity activity = null;
	private String user_id;
	/**
	 * Page asked for by the next request, starting at 1 with 10 rows per page; pull-down resets it
	 * to 1 and pull-up increments it before requesting.
	 */
	private int pagenumber = 1;
	/**
	 * NetThread tags; together with the initial-load tag 1, they equal the requestFlag values 2
	 * and 3 that the response handler checks.
	 */
	private static final int REFRESH_PULL = 0x2;
	private static final int REFRESH_RELEASE = 0x3;
	/**
	 * Kind of the most recently built request: 0 before any, then 1, 2 or 3. Listeners copy it
	 * when created, so a later request does not change the flag of one already in flight.
	 */
	private int requestFlag = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message_company_layout);
		initView();
	}
	
	public void initView() {
		tv_Title = (TextView) findViewById(R.id.tv_title);
		tv_Title.setText(getResources().getString(R.string.main_title_message));
		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(this.getApplicationContext());
		access_token = spUtils.getString("userToken");
		user_id = spUtils.getString("userServerId");
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH allows pull-down from the top and pull-up from the bottom, which the listener below
		// maps to refresh and load-more.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					pagenumber = 1;
					final NetThread thread = new NetThread(REFRESH_PULL);
					new Thread(thread).start();
					
				} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					// Pull-up asks for the next page; for example, after page 1 this requests page
					// 2, and the handlers step back to 1 if that page is empty or fails.
					pagenumber++;
					final NetThread thread = new NetThread(REFRESH_RELEASE);
					new Thread(thread).start();
					
				}

			}
		});
		activity = this;
		app = (EtaxApplication) this.getApplication();
		listMessages = new ArrayList<CompanyBean>();
		// Without this extra no first load starts, and taxpayer_id stays empty for any later
		// refresh.
		messageBean = (MessageBean) this.getIntent().getSerializableExtra("messageBean");
		if (messageBean != null) {
		
			taxpayer_id = messageBean.getTaxpayer_id();
			companyName = messageBean.getMessageBindingTaxPerson();
			if(StringUtil.isConnect(this.getApplicationContext())) {
				// The dialog is created only for the first load; every response and error
				// dismisses whatever pdDialog holds.
				pdDialog = UIHelper.showProgressDialog(this);
				final NetThread thread = new NetThread(1);
				new Thread(thread).start();
			}else {
				Util.toastDialog(this, "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
			}
			
		}
	}

	/**
	 * Builds the Volley success callback for one request. The flag is copied at build time, which
	 * NetThread does right after setting requestFlag inside its synchronized block.
	 */
	private Response.Listener<JSONObject> requestSuccessListener() {
		final int flag = requestFlag;
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObj) {
				UIHelper.dissmissProgressDialog(pdDialog);
				// The branch is picked by the requestFlag of the request this response answers.
				// A missing code reads as -1 and falls through to the failure branch.
				if (jsonObj.optInt("code", -1) == 0 && flag == 1) {
					JSONArray jsonArray = jsonObj.optJSONArray("items");
					// The first load builds the adapter and the click listener. If the first
					// page is empty, a notice is shown and the refresh branches build them.
					if (jsonArray != null && jsonArray.length() != 0) {
						listMessages.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							CompanyBean companyBean = new CompanyBean();
							JSONObject jsonArrayObj = (JSONObject) jsonArray
									.opt(i);
							String category_title = jsonArrayObj
									.optString("category_title");
							String notify_id = jsonArrayObj
									.optString("notify_id");
							String content = jsonArrayObj
									.optString("content");
							int is_unread = jsonArrayObj.optInt("is_unread");
							Log.i("TAG", is_unread+"");
							int isend = jsonArrayObj.optInt("isend");
							companyBean.setmessageTitle(category_title);
							companyBean.setNotify_id(notify_id);
							companyBean.setmessageDescription(content);
							companyBean.setIs_unread(is_unread);
							companyBean.setIsend(isend);
							companyBean.setMessageTime(jsonArrayObj.optString("ctime"));
							listMessages.add(companyBean);
						}
						messageCompanyAdapter = new MessageCompanyAdapter(getApplicationContext(), listMessages);
						actualListView.setAdapter(messageCompanyAdapter);
						actualListView.setOnItemClickListener(new OnItemClick(listMessages));
					}else {
						Util.toastDialog(MessageCompanyListViewActivity.this, "没有可请求的数据", R.drawable.success, Toast.LENGTH_SHORT);
					}
				}else if (jsonObj.optInt("code", -1) == 0 && flag == 2) {
					JSONArray jsonArray = jsonObj.optJSONArray("items");
					if (jsonArray != null && jsonArray.length() != 0) {
						listMessages.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							CompanyBean companyBean = new CompanyBean();
							JSONObject jsonArrayObj = (JSONObject) jsonArray
									.opt(i);
							String category_title = jsonArrayObj
									.optString("category_title");
							String notify_id = jsonArrayObj
									.optString("notify_id");
							String content = jsonArrayObj
									.optString("content");
							int is_unread = jsonArrayObj.optInt("is_unread");
							int isend = jsonArrayObj.optInt("isend");
							companyBean.setmessageTitle(category_title);
							companyBean.setNotify_id(notify_id);
							companyBean.setmessageDescription(content);
							companyBean.setIs_unread(is_unread);
							companyBean.setIsend(isend);
							companyBean.setMessageTime(jsonArrayObj.optString("ctime"));
							listMessages.add(companyBean);
						}
						if (messageCompanyAdapter == null) {
							messageCompanyAdapter = new MessageCompanyAdapter(getApplicationContext(), listMessages);
							actualListView.setAdapter(messageCompanyAdapter);
							actualListView.setOnItemClickListener(new OnItemClick(listMessages));
						} else {
							messageCompanyAdapter.notifyDataSetChanged();
						}
					}
				} else if (jsonObj.optInt("code", -1) == 0 && flag == 3) {
					// Load-more appends to the current rows. An empty page adds nothing, and
					// pagenumber goes back so the next pull-up asks for this page again.
					JSONArray jsonArray = jsonObj.optJSONArray("items");
					if (jsonArray != null && jsonArray.length() != 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							CompanyBean companyBean = new CompanyBean();
							JSONObject jsonArrayObj = (JSONObject) jsonArray
									.opt(i);
							String category_title = jsonArrayObj
									.optString("category_title");
							String notify_id = jsonArrayObj
									.optString("notify_id");
							String content = jsonArrayObj
									.optString("content");
							int is_unread = jsonArrayObj.optInt("is_unread");
							int isend = jsonArrayObj.optInt("isend");
							companyBean.setmessageTitle(category_title);
							companyBean.setNotify_id(notify_id);
							companyBean.setmessageDescription(content);
							companyBean.setIs_unread(is_unread);
							companyBean.setIsend(isend);
							companyBean.setMessageTime(jsonArrayObj.optString("ctime"));
							listMessages.add(companyBean);
						}
					} else if (pagenumber > 1) {
						pagenumber--;
					}
					// This also runs after an empty page, so an adapter gets attached even when
					// listMessages has no rows.
					if (messageCompanyAdapter == null) {
						messageCompanyAdapter = new MessageCompanyAdapter(getApplicationContext(), listMessages);
						actualListView.setAdapter(messageCompanyAdapter);
						actualListView.setOnItemClickListener(new OnItemClick(listMessages));
					} else {
						messageCompanyAdapter.notifyDataSetChanged();
					}
				} else {
					// Only the first load shows a non-zero code to the user, with the server's
					// message; failed refreshes end without a notice.
					if (flag == 1) {
						Util.toastDialog(MessageCompanyListViewActivity.this, jsonObj.optString("message"), R.drawable.error, Toast.LENGTH_SHORT);
					}
				}
				// Called on every response so the pull header or footer stops spinning, including
				// after the first load, which no pull started.
				mPullRefreshListView.onRefreshComplete();
				
			}
		};
	}
	
	
	/**
	 * Builds the Volley error callback, copying requestFlag in the same way as
	 * requestSuccessListener.
	 */
	private Response.ErrorListener requestErrorListener() {
		final int flag = requestFlag;
		return new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.d("ysyc map", "error");
				UIHelper.dissmissProgressDialog(pdDialog);
				UIHelper.noNetworkTip(MessageCompanyListViewActivity.this.getApplicationContext(), error);
				// A failed load-more undoes the pull-up's increment; for example, a failure on
				// page 3 sets pagenumber back to 2, so the next pull-up tries page 3 again.
				if (flag == 3 && pagenumber > 1) {
					pagenumber--;
				}
				mPullRefreshListView.onRefreshComplete();
			}
		};
	}
	
	/**
	 * Opens the tapped notice's detail screen after updating its row.
	 */
	class OnItemClick implements AdapterView.OnItemClickListener {

		private List<CompanyBean> listMessages;

		public OnItemClick(List<CompanyBean> listMessages) {
			this.listMessages = listMessages;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position is offset by the pull-to-refresh header row
			CompanyBean companyBean = listMessages.get(position - 1);
			// Changes only the local bean; notifyDataSetChanged makes the adapter redraw the row
			// before the next screen starts.
			companyBean.setIs_unread(1);
			messageCompanyAdapter.notifyDataSetChanged();
			Intent intent = new Intent(MessageCompanyListViewActivity.this.getApplicationContext(), MessageCompanyContentActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("notify_id", companyBean.getNotify_id());
			// taxpayer_id comes from the MessageBean extra, not from the tapped row.
			bundle.putString("taxpayer_id", messageBean.getTaxpayer_id());
			intent.putExtras(bundle);
			MessageCompanyListViewActivity.this.startActivity(intent);
			MessageCompanyListViewActivity.this.overridePendingTransition(R.anim.in, R.anim.out);
		}

	}
	/**
	 * 加载数据线程
	 */
	class NetThread extends Thread {
		/**
		 * 1, REFRESH_PULL or REFRESH_RELEASE; any other value makes run send nothing.
		 */
		private int tag = 0;

		public NetThread(int tag) {
			this.tag = tag;
		}

		@Override
		public void run() {
			super.run();
			// Locking on the activity makes setting requestFlag and building the listeners that
			// copy it one step, so two threads started close together cannot give a request the
			// other's flag.
			synchronized (MessageCompanyListViewActivity.this) {
			if (tag == 1) {
				requestFlag = 1;
				// The three branches build the same request with 10 rows per page and differ only
				// in requestFlag.
				Map<String, String> map = new HashMap<String, String>();
				map.put("access_token", access_token);
				map.put("taxpayer_id", taxpayer_id);
				map.put("user_id", user_id);
				map.put("pagesize", "10");
				map.put("pagenumber", pagenumber + "");
				EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs
						.getURL(app.getDomain(), "/v2/Tax/get_notify_list"),
						requestSuccessListener(), requestErrorListener(), map);
				// Only queues the request; the listeners run later, when the response or error
				// arrives.
				RequestManager.addRequest(request);
			}else if (tag == REFRESH_PULL) {
				requestFlag = 2;
				Map<String, String> map = new HashMap<String, String>();
				map.put("access_token", access_token);
				map.put("taxpayer_id", taxpayer_id);
				map.put("user_id", user_id);
				map.put("pagesize", "10");
				map.put("pagenumber", pagenumber + "");
				EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs
						.getURL(app.getDomain(), "/v2/Tax/get_notify_list"),
						requestSuccessListener(), requestErrorListener(), map);
				RequestManager.addRequest(request);
			} else if (tag == REFRESH_RELEASE) {
				requestFlag = 3;
				Map<String, String> map = new HashMap<String, String>();
				map.put("access_token", access_token);
				map.put("taxpayer_id", taxpayer_id);
				map.put("user_id", user_id);
				map.put("pagesize", "10");
				map.put("pagenumber", pagenumber + "");
				EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs
						.getURL(app.getDomain(), "/v2/Tax/get_notify_list"),
						requestSuccessListener(), requestErrorListener(), map);
				RequestManager.addRequest(request);
			}
			}
		}
	}
	
	@Override
	public void back(View v) {
		// Closes this screen through BaseActivity's finishActivity.
		this.finishActivity();
	}

}
