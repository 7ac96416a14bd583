package com.rennolio.itaxer.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.adapter.HelperAdapter;
import com.rennolio.itaxer.bean.HelperBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.util.EtaxCountUtils;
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

/**
 * Tax helper home. It shows an unread banner when the launching intent carries a positive count,
 * then loads the top-level helper categories for the stored city.
 */
public class HelperActivity extends BaseActivity {


	/**
	 * Points at the most recently created instance; assigned in init.
	 */
	public static HelperActivity activity = null;
	private TextView tv_mapn;
	private TextView tv_text;
	private TextView tv_label;
	private TextView tv_Title;
	// 未读消息条数
	private int unreadHelperCount;
	private String helperTime;
	private String city_id;
	private List<HelperBean> helperBeanList;
	private MyListView mylistview;
	private ProgressDialog pdDialog;
	private EtaxApplication app;
	private SharedPreferencesUtils spUtils;
	public RelativeLayout rl_helper_head;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helper);
		init();
	}

	/**
	 * 初始化
	 */
	public void init() {

		activity = this;
		app = (EtaxApplication) this.getApplication();
		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(this
				.getApplicationContext());
		// 从Intent获取参数
		Intent intent = this.getIntent();
		// Defaults to 0 when the extra is absent, so no banner is made visible.
		unreadHelperCount = intent.getIntExtra("unreadHelperCount", 0);
		helperTime = intent.getStringExtra("helperTime");
		// 找控件id
		tv_Title = (TextView) findViewById(R.id.tv_title);
		tv_label = (TextView) findViewById(R.id.tv_label);
		tv_text = (TextView) findViewById(R.id.tv_text);
		tv_mapn = (TextView) findViewById(R.id.tv_mapn);
		// 赋值操作
		tv_Title.setText(getString(R.string.helper_title));
		rl_helper_head = (RelativeLayout) findViewById(R.id.rl_helper_head);
		// The banner and its click handler are set only for a positive count. Tapping it forwards
		// helperTime to the unread message screen.
		if (unreadHelperCount > 0) {
			rl_helper_head.setVisibility(View.VISIBLE);
			tv_text.setText("您有" + unreadHelperCount + "条未读消息，点击查看");
			rl_helper_head.setOnClickListener(new Click());
		}
		city_id = spUtils.getString("city_id");
		// 数据请求
		if (StringUtil.isConnect(this.getApplicationContext())) {
			pdDialog = UIHelper.showProgressDialog(this);
			new NetThread().start();
		} else {
			Util.toastDialog(this, "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
		}
		//计数
		new EtaxCountUtils(this.getApplicationContext(),app).count("zhushou");
		tv_mapn.setOnClickListener(new MapnClick());
	}

	class MapnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(),
					PositionActivity.class);
			HelperActivity.this.startActivity(intent);
			intoActivity();
		}
	}

	class Click implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(),
					HelperUnreadMessageActivity.class);
			intent.putExtra("helperTime", helperTime);
			HelperActivity.this.startActivity(intent);
			intoActivity();
		}

	}

	/**
	 * 请求成功时回调
	 */
	private Response.Listener<JSONObject> requestSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				UIHelper.dissmissProgressDialog(pdDialog);
				// A reply without a code reads as -1 and falls through to the message toast.
				int code = jsonObj.optInt("code", -1);
				if (code == 0) {
					helperBeanList = new ArrayList<HelperBean>();
					JSONArray jsonArray = jsonObj.optJSONArray("items");
					// Returns before the label is shown and before the list view gets an adapter.
					if (null == jsonArray || jsonArray.length() == 0) {// jsonArray为空
						Util.toastDialog(HelperActivity.this, "没有可请求的数据",
								R.drawable.success, Toast.LENGTH_SHORT);
						return;
					}
					tv_label.setVisibility(View.VISIBLE);
					int lenth = jsonArray.length();
					for (int i = 0; i < lenth; i++) {
						HelperBean helperBean = new HelperBean();
						JSONObject jsonArrayObj = (JSONObject) jsonArray.opt(i);
						String categoryId = jsonArrayObj
								.optString("category_id");
						String title = jsonArrayObj.optString("title");
						helperBean.setCategory_id(categoryId);
						helperBean.setTitle(title);
						helperBeanList.add(helperBean);
					}
					// The list view is looked up only when items arrived. Its adapter and click
					// handler are replaced on each successful reply.
					mylistview = (MyListView) findViewById(R.id.mylistview);
					HelperAdapter helperAdapter = new HelperAdapter(
							HelperActivity.this.getApplicationContext(),
							helperBeanList);
					mylistview.setAdapter(helperAdapter);
					mylistview.setOnItemClickListener(new OnItemClick(
							helperBeanList));
				} else {
					Util.toastDialog(HelperActivity.this,
							jsonObj.optString("message"),
							R.drawable.error, Toast.LENGTH_SHORT);
				}
			}

		};
	}

	/**
	 * 请求失败时回调
	 */
	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.d("ysyc map", "error");
				UIHelper.dissmissProgressDialog(pdDialog);
				UIHelper.noNetworkTip(HelperActivity.this
						.getApplicationContext(), error);
			}
		};
	}

	/**
	 * 请求助手分类
	 */
	class NetThread extends Thread {

		@Override
		public void run() {
			super.run();
			EtaxJsonRequest jsReq = null;
			Map<String, String> params = new HashMap<String, String>();
			// Sends a fixed category_id of "0" with the city id read from preferences in init.
			params.put("category_id", "0");
			params.put("city_id", city_id);
			jsReq = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(),
					"/v2/Tax/get_taxhelper_category"), requestSuccessListener(),
					requestErrorListener(), params);
			RequestManager.addRequest(jsReq);
		}
	}

	/*
	 * listview的点击事件
	 */
	class OnItemClick implements AdapterView.OnItemClickListener {

		private List<HelperBean> helperBeanList;

		/**
		 * Keeps the same list the adapter was built from, so click positions map to the beans
		 * shown.
		 */
		public OnItemClick(List<HelperBean> helperBeanList) {
			this.helperBeanList = helperBeanList;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(getApplicationContext(),
					HelperTypeActivity.class);
			HelperBean helperBean = helperBeanList.get(position);
			intent.putExtra("helperBean", helperBean);
			// The full category list is passed as an array alongside the tapped bean.
			intent.putExtra("helperBeanTitleList", helperBeanList.toArray());
			HelperActivity.this.startActivity(intent);
			overridePendingTransition(R.anim.in, R.anim.out);
		}

	}

	@Override
	public void back(View v) {
		finishActivity();
	}
}
