/*
 * Shows one category of messages for a taxpayer as a pull-to-refresh list, loading ten rows per
 * page from the get_message_list endpoint. Each load runs a NetThread on a background thread. It
 * records the kind of request in requestFlag and builds response listeners that capture that kind,
 * so the handler knows whether to fill the list, replace it (pull-down) or append to it (pull-up).
 * listMessages, pagenumber and the one adapter are shared by the refresh callback, the response
 * handlers and the click listener. Tapping a row updates it and opens its detail screen.
 */
package com.rennolio.itaxer.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.activity.MessageCompanyContentActivity;
import com.rennolio.itaxer.adapter.MessageCompanyAdapter;
import com.rennolio.itaxer.bean.CompanyBean;
import com.rennolio.itaxer.bean.MessageBean;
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

public class ItemFragment extends Fragment {

	/**
	 * The adapter and every OnItemClick hold this same list instance, so reloads clear and refill
	 * it in place and never swap it for a new list.
	 */
	private List<CompanyBean> listMessages;

	private PullToRefreshListView mPullRefreshListView;
	private MessageBean messageBean;
	private MessageCompanyAdapter messageCompanyAdapter;

	private ProgressDialog pdDialog;

	private EtaxApplication app;
	private SharedPreferencesUtils spUtils;

	public ListView actualListView;

	/**
	 * Sent to the server as "identifier" and passed on to the detail screen when a row is tapped.
	 */
	private String taxpayer_id = "";
	private String companyName;

	private String access_token, user_id, category_id;

	/**
	 * The page to request, counted from 1. A pull-down resets it to 1. A pull-up raises it before
	 * sending, and it is lowered again when that page is empty or the request fails.
	 */
	private int pagenumber = 1;

	/**
	 * Kind of the last request sent: 1 is the first load, 2 is a pull-down reload of page 1, 3 is
	 * a pull-up for the next page. Each response is handled by the kind of the request it answers.
	 */
	private int requestFlag = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contextView = inflater.inflate(R.layout.copyof_message_company_layout, container, false);
		Bundle mBundle = getArguments();
		// The creator must supply arguments with these keys; with no arguments, getArguments
		// returns null and this line throws a NullPointerException.
		category_id = mBundle.getString("category_id");
		taxpayer_id = mBundle.getString("taxpayer_id");
		init(contextView);

		return contextView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void init(View view) {

		app = (EtaxApplication) getActivity().getApplication();
		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getActivity());

		// The token and user id are read once here, so later changes in preferences reach requests
		// only after the view is created again.
		access_token = spUtils.getString("userToken");
		user_id = spUtils.getString("userServerId");

		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		// BOTH enables both pull directions, which onRefresh maps to a reload of page 1 or to the
		// next page.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);

		// The list is created empty before the first request starts, so every response handler can
		// clear it or add to it.
		listMessages = new ArrayList<>();

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down replaces whatever is shown with page 1. For example, after pages 1
				// to 3 are loaded, it sets the page to 1 and the list shrinks back to the first
				// ten rows.
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					pagenumber = 1;
					NetThread thread = new NetThread(2);
					new Thread(thread).start();
				} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					// The page is raised here on the UI thread, before the request thread reads
					// it. For example, it goes from 2 to 3 and page 3 is requested.
					pagenumber = pagenumber + 1;
					NetThread thread = new NetThread(3);
					new Thread(thread).start();
				}
			}
		});
		// The first load starts right away as kind 1, without waiting for a pull.
		Thread tempThread = new Thread(new NetThread(1));
		tempThread.start();
	}

	/**
	 * The listener copies requestFlag when it is built. NetThread sets the flag and then calls
	 * this inside one synchronized block, so each response is handled as the kind of its own
	 * request, even if a newer request has changed the flag since.
	 */
	private Response.Listener<JSONObject> requestSuccessListener() {
		final int flag = requestFlag;
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObj) {
				UIHelper.dissmissProgressDialog(pdDialog);
					// Reached only when code is 0 and the request was a first load. A missing code
					// counts as -1 and falls through to the later branches.
					if (jsonObj.optInt("code", -1) == 0 && flag == 1) {

					JSONArray jsonArray = jsonObj.optJSONArray("items");

					// Only a first load shows the toast saying there is no data. The reload and
					// page branches stay silent on an empty reply.
					if (jsonArray == null || jsonArray.length() == 0) {
						Util.toastDialog(getActivity(), "没有可请求的数据", R.drawable.success, Toast.LENGTH_SHORT);
					} else {
						// The list is cleared before refilling, so it never shows duplicate rows.
						listMessages.clear();

						for (int i = 0; i < jsonArray.length(); i++) {
							CompanyBean companyBean = new CompanyBean();

							JSONObject jsonArrayObj = (JSONObject) jsonArray.opt(i);

							String category_title = jsonArrayObj.optString("title");

							String notify_id = jsonArrayObj.optString("message_id");

							String content = jsonArrayObj.optString("content");

							// optInt gives 0 when the key is missing, so a row without is_unread
							// or isend stores 0.
							int is_unread = jsonArrayObj.optInt("is_unread");
							Log.i("TAG", "" + is_unread);
							int isend = jsonArrayObj.optInt("isend");

							// All three branches map the same six fields in the same way, so a
							// field change must be made in each of them.
							companyBean.setmessageTitle(category_title);
							companyBean.setNotify_id(notify_id);
							companyBean.setmessageDescription(content);
							companyBean.setIs_unread(is_unread);
							companyBean.setIsend(isend);
							companyBean.setMessageTime(jsonArrayObj.optString("ctime"));

							listMessages.add(companyBean);
						}

						// The adapter and click listener are created here, or by a later load if this
						// one returned no items. Later reloads and pages just notify this adapter.
						messageCompanyAdapter = new MessageCompanyAdapter(getActivity(), listMessages);
						actualListView.setAdapter(messageCompanyAdapter);

						actualListView.setOnItemClickListener(new OnItemClick(listMessages));
					}
			}else if (jsonObj.optInt("code", -1) == 0 && flag == 2) {

					JSONArray jsonArray = jsonObj.optJSONArray("items");

					// An empty reload reply leaves the rows already shown in place.
					if (jsonArray != null && jsonArray.length() != 0) {
						// The list is cleared in place so the adapter, which holds this same list,
						// sees the new rows once notified.
						listMessages.clear();

						for (int i = 0; i < jsonArray.length(); i++) {
							CompanyBean companyBean = new CompanyBean();

							JSONObject jsonArrayObj = (JSONObject) jsonArray.opt(i);

							String category_title = jsonArrayObj.optString("title");

							String notify_id = jsonArrayObj.optString("message_id");

							String content = jsonArrayObj.optString("content");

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
						// This is null when the first load returned no items, so it is created here.
						if (messageCompanyAdapter == null) {
							messageCompanyAdapter = new MessageCompanyAdapter(getActivity(), listMessages);
							actualListView.setAdapter(messageCompanyAdapter);
							actualListView.setOnItemClickListener(new OnItemClick(listMessages));
						} else {
							messageCompanyAdapter.notifyDataSetChanged();
						}
					}

			}
			else if (jsonObj.optInt("code", -1) == 0 && flag == 3) {

				JSONArray jsonArray = jsonObj.optJSONArray("items");

				// Rows are appended without clearing. For example, page 2's ten rows follow page
				// 1's, so twenty are shown.
				if (jsonArray != null && jsonArray.length() != 0) {

					for (int i = 0; i < jsonArray.length(); i++) {
						CompanyBean companyBean = new CompanyBean();

						JSONObject jsonArrayObj = (JSONObject) jsonArray.opt(i);

						String category_title = jsonArrayObj.optString("title");

						String notify_id = jsonArrayObj.optString("message_id");

						String content = jsonArrayObj.optString("content");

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
					// Nothing was added, so the next pull-up asks for this page again.
					pagenumber = pagenumber - 1;
				}
				// This runs even when the page was empty, so a pull-up after an empty first load
				// still ends with an adapter set.
				if (messageCompanyAdapter == null) {
					messageCompanyAdapter = new MessageCompanyAdapter(getActivity(), listMessages);
					actualListView.setAdapter(messageCompanyAdapter);
					actualListView.setOnItemClickListener(new OnItemClick(listMessages));
				} else {
					messageCompanyAdapter.notifyDataSetChanged();
				}
			}else if (flag ==1){
				Util.toastDialog(getActivity(), jsonObj.optString("message"), R.drawable.error, Toast.LENGTH_SHORT);
			}


			// Every success response ends the refresh indicator, whichever branch ran.
			mPullRefreshListView.onRefreshComplete();
		}
	};
	}

	private Response.ErrorListener requestErrorListener() {
		// The kind is captured the same way as in requestSuccessListener, so a failure is judged
		// by the request that failed.
		final int flag = requestFlag;
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.d("ysyc map", "error");
				UIHelper.dissmissProgressDialog(pdDialog);
				UIHelper.noNetworkTip(getActivity(), error);

				// A failed pull-up rolls the page back just as an empty page does. For example,
				// page 3 fails, pagenumber returns to 2, and the next pull-up asks for 3 again.
				// Failures of kinds 1 and 2 leave the page alone.
				if (flag == 3 && pagenumber > 1) {
					pagenumber = pagenumber - 1;
				}
				mPullRefreshListView.onRefreshComplete();
			}
		};
	}

	/**
	 * 网络请求线程
	 *
	 */
	class NetThread extends Thread {

		/**
		 * The kind of request to send: 1, 2 or 3. Any other value sends nothing.
		 */
		private int tag = 0;

		public NetThread(int tag) {
			this.tag = tag;
		}

		@Override
		public void run() {
			super.run();
			// Locking the fragment keeps the setting of requestFlag and the building of listeners
			// that read it together, so two NetThreads cannot interleave between those steps.
			synchronized (ItemFragment.this) {
			if (tag == 1) {
				requestFlag = 1;
				Map<String, String> map = new HashMap<String, String>();
				map.put("access_token", access_token);
				map.put("user_id", user_id);
				map.put("identifier", taxpayer_id);
				map.put("category_id", category_id);
				// The page size is fixed at ten, and pagenumber counts pages of that size.
				map.put("pagesize", "10");
				// The page is read here, when the request is sent, so it includes the change
				// onRefresh made just before.
				map.put("pagenumber", pagenumber + "");
				// The endpoint path is joined to the domain held by the application object.
				EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), "/v2/Tax/push/get_message_list"), requestSuccessListener(), requestErrorListener(), map);
				RequestManager.addRequest(request);
			} else if (tag == 2) {
				requestFlag = 2;
				Map<String, String> map = new HashMap<String, String>();
				map.put("access_token", access_token);
				map.put("user_id", user_id);
				map.put("identifier", taxpayer_id);
				map.put("category_id", category_id);
				map.put("pagesize", "10");
				map.put("pagenumber", pagenumber + "");
				EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), "/v2/Tax/push/get_message_list"), requestSuccessListener(), requestErrorListener(), map);
				RequestManager.addRequest(request);
			} else if (tag == 3) {
				requestFlag = 3;
				Map<String, String> map = new HashMap<String, String>();
				map.put("access_token", access_token);
				map.put("user_id", user_id);
				map.put("identifier", taxpayer_id);
				map.put("category_id", category_id);
				map.put("pagesize", "10");
				map.put("pagenumber", pagenumber + "");
				EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), "/v2/Tax/push/get_message_list"), requestSuccessListener(), requestErrorListener(), map);
				RequestManager.addRequest(request);
			}
			}



		}
	}


	/**
	 * It holds the same list instance as the adapter, so the row it reads matches the row that was
	 * tapped.
	 */
	class OnItemClick implements AdapterView.OnItemClickListener {
		private List<CompanyBean> listMessages;

		public OnItemClick(List<CompanyBean> listMessages) {
			super();
			this.listMessages = listMessages;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// the list view's first row is the pull-to-refresh header
			CompanyBean companyBean  = listMessages.get(position-1);

			// is_unread is set to 1 on the tapped row, and the adapter is notified so the row
			// redraws before the detail screen opens.
			companyBean.setIs_unread(1);
			messageCompanyAdapter.notifyDataSetChanged();
			Intent intent = new Intent(getActivity(), MessageCompanyContentActivity.class);
			Bundle bundle = new Bundle();
			// The detail screen receives the message id and the taxpayer id as extras.
			bundle.putString("message_id", companyBean.getNotify_id());
			bundle.putString("taxpayer_id", taxpayer_id);
			intent.putExtras(bundle);
			startActivity(intent);
			// The custom transition is applied right after startActivity so that it applies to the
			// opening of this screen.
			getActivity().overridePendingTransition(R.anim.in, R.anim.out);

		}
	}
}
