/*
 * Shows the tips for one article. The article id comes from a HelperBean or CollectBean extra.
 * When the device is connected, a spinner dialog is shown and NetThread posts the stored token and
 * the article id to the get_tips endpoint. The success listener dismisses the dialog, turns each
 * entry of the items array into a HelperBean and binds the list to MyListView through TipsAdapter.
 * The error listener dismisses the dialog and shows the network tip. Tapping a row opens
 * TipsContentWebviewActivity with that row's bean.
 */
package com.rennolio.itaxer.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.adapter.TipsAdapter;
import com.rennolio.itaxer.bean.CollectBean;
import com.rennolio.itaxer.bean.HelperBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.MyListView;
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

public class TipsActivity extends BaseActivity {
	private TextView tv_Title;// 标题
	/**
	 * Article whose tips are requested; init sets it from whichever bean extra is present.
	 */
	private String article_id;
	private EtaxApplication app;
	private MyListView mylistview;// 自定义listview
	private SharedPreferencesUtils spUtils;
	private String access_token;
	private ProgressDialog pdDialog;// 进度条
	/**
	 * Rebuilt on each successful response and handed to both the adapter and OnItemClick, so a
	 * clicked position maps to the bean that row shows.
	 */
	private List<HelperBean> helperBeanList;
	private HelperBean helperBean = null;
	private CollectBean collectBean = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tips);
		init();
	}

	/**
	 * 初始化基本数据
	 */
	public void init() {
		app = (EtaxApplication) getApplication();
		tv_Title = (TextView) findViewById(R.id.tv_title);
		tv_Title.setText(getString(R.string.webview_tips));

		Intent intent = getIntent();
		helperBean = (HelperBean) intent.getSerializableExtra("helperBean");
		collectBean = (CollectBean) intent.getSerializableExtra("collectBean");
		// When both extras are present the helperBean extra wins; otherwise the id comes from
		// collectBean.
		if (helperBean != null) {
			article_id = helperBean.getArticle_id();
		} else {
			article_id = collectBean.getArticle_id();
		}

		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(
				getApplicationContext());
		access_token = spUtils.getString("userToken");

		// With no connection no dialog is created and no request is sent, so pdDialog stays null;
		// this is why both listeners check it before dismissing.
		if (StringUtil.isConnect(getApplicationContext())) {
			pdDialog = new ProgressDialog(this);
			pdDialog.setMessage("正在加载...");
			// The dialog is not cancelable, so it stays up until one of the two listeners
			// dismisses it.
			pdDialog.setCancelable(false);
			pdDialog.setIndeterminate(false);
			pdDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pdDialog.show();

			// NetThread is only used as a Runnable here. Its run builds the request and hands it
			// to RequestManager.
			new Thread(new NetThread()).start();
		} else {
			Util.toastDialog(this, "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 请求成功，返回数据
	 */
	private Response.Listener<JSONObject> requestSuccessListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObj) {
				if (pdDialog != null) {
					pdDialog.dismiss();
				}
				
				// A missing code reads as -1, so only an explicit 0 counts as success.
				int code = jsonObj.optInt("code", -1);
				if (code == 0) {
					helperBeanList = new ArrayList<HelperBean>(); 
					JSONArray jsonArray = jsonObj.optJSONArray("items");
					// An absent or empty items array returns before the list view is looked up, so
					// the list view keeps whatever it showed before.
					if (jsonArray == null || jsonArray.length() == 0) {
						Util.toastDialog(TipsActivity.this, "没有可请求的数据",
								R.drawable.success, Toast.LENGTH_SHORT);
						return;
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						HelperBean helperBean = new HelperBean();
						JSONObject jsonArrayObj = (JSONObject) jsonArray.opt(i);
						// optString gives an empty string for a missing key, so every entry still
						// yields a bean when fields are absent.
						String article_id = jsonArrayObj.optString("article_id");
						String title = jsonArrayObj.optString("title");
						String url = jsonArrayObj.optString("url");
						
						helperBean.setArticle_id(article_id);
						helperBean.setTitle(title);
						helperBean.setUrl(url);
						helperBeanList.add(helperBean);
					}

					// Each successful response builds a new adapter over a fresh list, so a second
					// response replaces the rows rather than appending to them.
					mylistview = (MyListView) findViewById(R.id.mylistview);
					TipsAdapter tipsAdapter = new TipsAdapter(
							getApplicationContext(), helperBeanList);
					mylistview.setAdapter(tipsAdapter);
					mylistview.setOnItemClickListener(new OnItemClick(
							helperBeanList));
				} else {
					Util.toastDialog(TipsActivity.this, "没有数据",
							R.drawable.success, Toast.LENGTH_SHORT);
				}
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
				Logger.d("ysyc map", "error");
				if (pdDialog != null) {
					pdDialog.dismiss();
				}

				UIHelper.noNetworkTip(getApplicationContext(), error);
			}
		};
	}

	/**
	 * Keeps the list it was built with and uses position directly as the index into it.
	 */
	class OnItemClick implements AdapterView.OnItemClickListener {
		private List<HelperBean> helperBeanList = null;

		public OnItemClick(List<HelperBean> helperBeanList) {
			this.helperBeanList = helperBeanList;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			
			HelperBean helperBean = helperBeanList.get(position);
			Intent intent = new Intent(getApplicationContext(),
					TipsContentWebviewActivity.class);
			intent.putExtra("helperBean", helperBean);
			startActivity(intent);
			overridePendingTransition(R.anim.in, R.anim.out);
		}
	}

	class NetThread extends Thread {

		@Override
		public void run() {
			super.run();
			Map<String, String> map = new HashMap<String, String>();
			// Both values were set in init before the thread was started.
			map.put("access_token", access_token);
			map.put("article_id", article_id);
			EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(
					app.getDomain(), "/v2/Tax/get_tips"),
					requestSuccessListener(), requestErrorListener(), map);

			RequestManager.addRequest(request);
		}

	}

	/**
	 * 返回上一页
	 */
	@Override
	public void back(View v) {
		finishActivity();
	}

}
