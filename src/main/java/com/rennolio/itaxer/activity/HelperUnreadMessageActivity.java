/*
 * Pages through unread tax-helper articles. load posts the city, the time from the intent and a
 * page number; its reply either replaces the list (page 1) or appends to it (later pages). Pulling
 * down reloads page 1, and pulling up asks for pagenumber + 1. pagenumber moves only after a
 * successful, non-empty reply, so a failed or empty load-more asks for the same page next time.
 * Tapping a row opens the article page with that row's bean.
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
import com.rennolio.itaxer.adapter.HelperUnreadMessageAdapter;
import com.rennolio.itaxer.bean.HelperBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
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
 * 税务助手未读文章：get_taxhelper_unread_list（city_id、time=extra "helperTime"，分页），
 * 下拉重新加载第一页，上拉加载下一页；点一行打开文章。
 * 列表项 items[]：category_id、category_title（分类名，显示在【】中）、article_id、title、
 * content、tax_name、praise_count、url（站内相对地址）。
 */
public class HelperUnreadMessageActivity extends BaseActivity {

	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	private HelperUnreadMessageAdapter adapter;
	/**
	 * Shared with the adapter by reference, so changes made here appear after
	 * notifyDataSetChanged.
	 */
	private List<HelperBean> helperBeanList = new ArrayList<HelperBean>();
	private ProgressDialog pdDialog;
	private EtaxApplication app;
	private String city_id;
	private String helperTime;
	/**
	 * The last page that loaded with rows; it starts at 1 and is read only to compute the next
	 * load-more page.
	 */
	private int pagenumber = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helper_type_content);
		app = (EtaxApplication) getApplication();
		city_id = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext()).getString("city_id");
		helperTime = getIntent().getStringExtra("helperTime");

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("未读消息");
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH enables pull-down from the top and pull-up from the bottom; onRefresh tells them
		// apart by the current mode.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		actualListView = mPullRefreshListView.getRefreshableView();
		adapter = new HelperUnreadMessageAdapter(getApplicationContext(), helperBeanList);
		actualListView.setAdapter(adapter);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 第 0 行是下拉刷新的头部
				int index = position - actualListView.getHeaderViewsCount();
				if (index < 0 || index >= helperBeanList.size()) {
					return;
				}
				Intent intent = new Intent(getApplicationContext(), HelperWebViewActivity.class);
				intent.putExtra("helperBean", helperBeanList.get(index));
				startActivity(intent);
				intoActivity();
			}
		});
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					load(1);
				} else {
					// For example, after pages 1 and 2 have loaded, pagenumber is 2 and a pull-up
					// requests page 3.
					load(pagenumber + 1);
				}
			}
		});

		if (StringUtil.isConnect(getApplicationContext())) {
			pdDialog = UIHelper.showProgressDialog(this);
			load(1);
		} else {
			Util.toastDialog(this, "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
		}
	}

	private void load(final int page) {
		Map<String, String> params = new HashMap<String, String>();
		// A null city or time is sent as an empty string, so every parameter is present in the
		// request.
		params.put("city_id", city_id == null ? "" : city_id);
		params.put("time", helperTime == null ? "" : helperTime);
		params.put("pagesize", "10");
		params.put("pagenumber", String.valueOf(page));
		EtaxJsonRequest request = EtaxJsonRequest.postRequest(
				URLs.getURL(app.getDomain(), URLs.GET_GET_TAXHELPER_UNREAD_LIST_URL),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObj) {
						UIHelper.dissmissProgressDialog(pdDialog);
						// Called on every successful reply before the code check, so the pull
						// indicator stops even when the server reports an error or no data.
						mPullRefreshListView.onRefreshComplete();
						if (jsonObj.optInt("code", -1) != 0) {
							Util.toastDialog(HelperUnreadMessageActivity.this, jsonObj.optString("message"),
									R.drawable.error, Toast.LENGTH_SHORT);
							return;
						}
						JSONArray items = jsonObj.optJSONArray("items");
						// An empty page 1 leaves the previous rows on screen and does not update
						// the stored time.
						if (items == null || items.length() == 0) {
							Util.toastDialog(HelperUnreadMessageActivity.this, "没有可请求的数据",
									R.drawable.success, Toast.LENGTH_SHORT);
							return;
						}
						// Only a first page clears the list; later pages append, so rows from
						// earlier pages stay above them in order.
						if (page == 1) {
							helperBeanList.clear();
							// 读过未读列表：首页下次从这个时间起计未读数（HomeFragment 读 "helperTime"）
							SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext())
									.setValue("helperTime", jsonObj.optString("time"));
						}
						// Set only here, after the checks above, so pagenumber names a page that
						// actually returned rows.
						pagenumber = page;
						for (int i = 0; i < items.length(); i++) {
							JSONObject item = items.optJSONObject(i);
							HelperBean bean = new HelperBean();
							bean.setCategory_id(item.optString("category_id"));
							bean.setTitle(item.optString("category_title"));
							bean.setArticle_id(item.optString("article_id"));
							bean.setArticleTitle(item.optString("title"));
							bean.setContent(item.optString("content"));
							bean.setTax_name(item.optString("tax_name"));
							bean.setPraiseCount(item.optString("praise_count"));
							// The relative url is appended to the domain root built with an empty
							// path, so the article page receives an absolute address.
							bean.setUrl(URLs.getURL(app.getDomain(), "") + item.optString("url"));
							helperBeanList.add(bean);
						}
						adapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						UIHelper.dissmissProgressDialog(pdDialog);
						UIHelper.noNetworkTip(getApplicationContext(), error);
						mPullRefreshListView.onRefreshComplete();
					}
				}, params);
		RequestManager.addRequest(request);
	}
}
