/*
 * Shows a paged list of awards fetched from the award_list endpoint, with pull-down to reload page
 * one and pull-up to fetch the next page. Each request posts the stored token, the user id and
 * pagenumber. The shared success and error listeners read requestFlag, set before the request, to
 * decide whether a reply replaces listAwardBeans, appends to it or is dropped. The adapter shows
 * that same list, so changes reach the screen through notifyDataSetChanged. Tapping a row marks it
 * read locally and opens AwardDetailsActivity with the award id.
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
import com.rennolio.itaxer.adapter.AwardListAdapter;
import com.rennolio.itaxer.bean.AwardBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.UIHelper;
import com.rennolio.itaxer.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 奖项列表页
 */
public class AwardListActivity extends BaseActivity {
	/**
	 * Set to this instance in init and cleared in onDestroy, so it holds the list while it is open.
	 */
	public static AwardListActivity activity = null;
	/**
	 * Stays null until a first load or refresh returns items; load-more only notifies it when it
	 * is non-null.
	 */
	public AwardListAdapter awardListAdapter;
	private SharedPreferencesUtils spUtils;
	private String access_token, user_id;
	public ListView actualListView;
	/**
	 * Passed to the adapter and afterwards only cleared and added to, never reassigned, so every
	 * refresh path works on this same list object.
	 */
	List<AwardBean> listAwardBeans = new ArrayList<AwardBean>();
	private PullToRefreshListView mPullRefreshListView;
	private TextView tv_title;
	private ProgressDialog pdDialog;

	private int pagenumber = 1;// 页码
	private int requestFlag = 1;// 1首次获取数据，2下拉刷新，3上拉加载更多
	private EtaxApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.award_list);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		activity = this;
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("奖项列表");
		app = (EtaxApplication) this.getApplication();
		spUtils = SharedPreferencesUtils
				.getSharedPreferencesUtil(getApplicationContext());
		this.access_token = spUtils.getString("userToken");
		this.user_id = spUtils.getString("userServerId");
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH enables pulling from the start and from the end; onRefresh tells them apart with
		// getCurrentMode.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		actualListView = mPullRefreshListView.getRefreshableView();
		this.registerForContextMenu(actualListView);

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Pull-down resets to page 1 with flag 2 so the reply replaces the list;
						// pull-up moves the page forward, e.g. from 1 to 2, with flag 3 so the
						// reply is appended.
						if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
							requestFlag = 2;
							pagenumber = 1;
						} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
							requestFlag = 3;
							pagenumber++;
						}
						getAwardListData();
					}
				});
		getAwardListData();
		// Shown after the first request is queued; both listeners dismiss it on every reply.
		pdDialog = UIHelper.showProgressDialog(this);

	}

	/**
	 * 获取奖项列表数据
	 */
	private void getAwardListData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("access_token", access_token);
		map.put("user_id", user_id);
		// Fixed page size of ten rows; with pagenumber 3 the server is asked for the third group
		// of ten.
		map.put("pagesize", "10");
		map.put("pagenumber", "" + pagenumber);
		EtaxJsonRequest request = EtaxJsonRequest.postRequest(
				URLs.getURL(app.getDomain(), "/v2/Tax/award_list"), requestSuccessListener(),
				requestErrorListener(), map);
		RequestManager.addRequest(request);
	}

	/**
	 * 返回成功的监听
	 */
	private Response.Listener<JSONObject> requestSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				UIHelper.dissmissProgressDialog(pdDialog);
				// Only a code of 0 counts as success; a missing code reads as -1 and falls to the
				// last branch. The first load replaces the list and builds the adapter, or shows a
				// toast when items is missing or empty.
				if(jsonObj.optInt("code", -1) == 0 && requestFlag==1){
					JSONArray jsonArray = jsonObj.optJSONArray("items");
					if (jsonArray != null && jsonArray.length() != 0) {
						listAwardBeans.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonArrayObj = (JSONObject) jsonArray
									.opt(i);
							AwardBean awardBean = new AwardBean();
							awardBean.setAwardId(jsonArrayObj
									.optString("award_id"));
							awardBean
									.setJxmc(jsonArrayObj.optString("title"));
							awardBean.setContent(jsonArrayObj
									.optString("content"));
							awardBean.setIsused(jsonArrayObj
									.optString("is_read"));
							listAwardBeans.add(awardBean);
						}
						// The adapter and click listener are created here, on a first load that
						// returns items, or by a refresh if none exists yet. Load-more only
						// notifies an adapter that already exists.
						awardListAdapter = new AwardListAdapter(
								getApplicationContext(), listAwardBeans);
						actualListView.setAdapter(awardListAdapter);
						actualListView.setOnItemClickListener(new OnItemClick());
					} else {
						Util.toastDialog(AwardListActivity.this, "没有可请求的数据", R.drawable.success, Toast.LENGTH_SHORT);
					}
				}else if(jsonObj.optInt("code", -1) == 0 && requestFlag==2){
					JSONArray jsonArray = jsonObj.optJSONArray("items");
					if (jsonArray != null && jsonArray.length() != 0) {
						listAwardBeans.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonArrayObj = (JSONObject) jsonArray
									.opt(i);
							AwardBean awardBean = new AwardBean();
							awardBean.setAwardId(jsonArrayObj
									.optString("award_id"));
							awardBean
									.setJxmc(jsonArrayObj.optString("title"));
							awardBean.setContent(jsonArrayObj
									.optString("content"));
							awardBean.setIsused(jsonArrayObj
									.optString("is_read"));
							listAwardBeans.add(awardBean);
						}
						if(awardListAdapter!=null){
							awardListAdapter.notifyDataSetChanged();
						}else{
							awardListAdapter = new AwardListAdapter(
									getApplicationContext(), listAwardBeans);
							actualListView.setAdapter(awardListAdapter);
							actualListView.setOnItemClickListener(new OnItemClick());
						}
					}
				}else if(jsonObj.optInt("code", -1) == 0 && requestFlag ==3){
					JSONArray jsonArray = jsonObj.optJSONArray("items");
					if (jsonArray != null && jsonArray.length() != 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonArrayObj = (JSONObject) jsonArray
									.opt(i);
							AwardBean awardBean = new AwardBean();
							awardBean.setAwardId(jsonArrayObj
									.optString("award_id"));
							awardBean
									.setJxmc(jsonArrayObj.optString("title"));
							awardBean.setContent(jsonArrayObj
									.optString("content"));
							awardBean.setIsused(jsonArrayObj
									.optString("is_read"));
							listAwardBeans.add(awardBean);
						}
					}
					if(awardListAdapter!=null){
						awardListAdapter.notifyDataSetChanged();
					}
				}else{
					// On a non-zero code, only the first load shows the server message; a failed
					// load-more steps pagenumber back so the next pull-up asks for the same page
					// again.
					if(requestFlag==1){
						Util.toastDialog(AwardListActivity.this, jsonObj.optString("message"), R.drawable.error, Toast.LENGTH_SHORT);
					}
					if(requestFlag==3){
						pagenumber--;
					}
				}
				// Ends the refresh state that the pull started, on every branch.
				mPullRefreshListView.onRefreshComplete();
			}
		};
	}

	/**
	 * 返回错误的监听
	 */
	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.d("ysyc map", "error");
				UIHelper.dissmissProgressDialog(pdDialog);
				UIHelper.noNetworkTip(getApplicationContext(),error);
				// Same rollback as a failed load-more reply, e.g. page 2 back to 1, so a retry
				// does not skip a page.
				if(requestFlag==3){
					pagenumber--;
				}
				mPullRefreshListView.onRefreshComplete();
			}

		};
	}

	@Override
	protected void onDestroy() {
		// Clears the static reference only if it still points to this instance, so a newer
		// instance that has already replaced it keeps its reference.
		if (activity == this) {
			activity = null;
		}
		super.onDestroy();
	}

	/**
	 * item点击事件
	 * 
	 */
	class OnItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The click position is one ahead of the list index, so position 1 reads
			// listAwardBeans index 0.
			AwardBean awardBean = listAwardBeans.get(position - 1);
			String award_id = awardBean.getAwardId();
			Intent intent = new Intent(getApplicationContext(),
					AwardDetailsActivity.class);
			intent.putExtra("award_id", award_id);
			// Marks the row read locally with "1" and redraws before opening the details, so the
			// list shows the change without reloading.
			awardBean.setIsused("1");
			awardListAdapter.notifyDataSetChanged();
			startActivity(intent);
			overridePendingTransition(R.anim.in, R.anim.out);
		}
	}

}
