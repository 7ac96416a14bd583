/*
 * Shows the details of one prize award. On creation it binds the detail text views, reads the
 * stored user token and server id plus the award id passed in the launching intent, and posts them
 * to the award detail endpoint through the shared request queue. A progress dialog shown before
 * the request is dismissed by whichever callback runs. On success with code 0 the reply fields
 * fill the views; otherwise the server message is shown as a toast, and a failed request shows a
 * network tip.
 */
package com.rennolio.itaxer.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.bean.AwardBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.UIHelper;
import com.rennolio.itaxer.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 中奖详情界面
 */
public class AwardDetailsActivity extends BaseActivity {

	private TextView tv_title; // 标题
	private TextView tv_award; // 中奖信息
	private TextView tv_fpdm; // 发票代码
	private TextView tv_fphm; // 发票号码
	private TextView tv_year; // 年份
	private TextView tv_qishu; // 期数
	private TextView tv_date; // 领奖日期
	private TextView tv_tax_name; // 领奖税务局

	private SharedPreferencesUtils spUtils;
	private String access_token;
	private String user_id;
	private String award_id;
	private EtaxApplication app;
	private AwardBean awardBean;
	private ProgressDialog pdDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.award_details);

		// init must run after setContentView, because findViewById only finds views once the
		// layout is inflated.
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_award = (TextView) findViewById(R.id.tv_award);
		tv_fpdm = (TextView) findViewById(R.id.tv_fpdm);
		tv_fphm = (TextView) findViewById(R.id.tv_fphm);
		tv_year = (TextView) findViewById(R.id.tv_year);
		tv_qishu = (TextView) findViewById(R.id.tv_qishu);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_tax_name = (TextView) findViewById(R.id.tv_tax_name);

		tv_title.setText("中奖详情"); // 标题

		// The application object supplies the domain used to build the request URL.
		app = (EtaxApplication) getApplication();
		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
		access_token = spUtils.getString("userToken");// 获取用户的access_token
		user_id = spUtils.getString("userServerId");// 获取用户的服务响应的唯一ID
		// The award id comes from the launching intent's "award_id" extra and stays null if the
		// caller did not set it.
		award_id = getIntent().getStringExtra("award_id");
		// The request is built only after all three parameters are read, because the map takes
		// their values at that moment.
		getAwardDetailsData();
	}

	/**
	 * 根据中奖id获取数据
	 */
	private void getAwardDetailsData() {
		// The dialog is kept in a field so that either callback can dismiss it when the reply
		// arrives.
		pdDialog = UIHelper.showProgressDialog(this);

		Map<String, String> map = new HashMap<String, String>();
		map.put("access_token", access_token);
		map.put("user_id", user_id);
		map.put("award_id", award_id); // 中奖id

		EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), "/v2/Tax/award_detail"),
				requestSuccessListener(), requestErrorListener(), map);
		RequestManager.addRequest(request);
	}

	/**
	 * JsonObject type,中奖详情获取成功时的回调函数
	 */
	private Response.Listener<JSONObject> requestSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				UIHelper.dissmissProgressDialog(pdDialog);
				// With -1 as the default, a reply without a numeric "code" is treated as a failure
				// and falls through to the message toast.
				if (jsonObj.optInt("code", -1) == 0) { // 请求网络得到结果成功
					// optString does not throw, so a field missing from the reply leaves its view
					// blank instead of crashing.
					tv_award.setText(jsonObj.optString("title")); // 中奖信息
					tv_fpdm.setText(jsonObj.optString("invoice_code")); // 发票代码
					tv_fphm.setText(jsonObj.optString("invoice_number")); // 发票号码
					tv_year.setText(jsonObj.optString("year")); // 年份
					tv_qishu.setText(jsonObj.optString("stage")); // 第*期
					tv_date.setText(jsonObj.optString("ctime")); // 领奖日期
					tv_tax_name.setText(jsonObj.optString("tax_name")); // 领奖税务局
				} else { // 请求网络有数据返回但出错
					Util.toastDialog(AwardDetailsActivity.this, jsonObj.optString("message"), R.drawable.error, Toast.LENGTH_SHORT);
				}
			}
		};
	}

	/**
	 * JSONObject type,中奖详情获取出错时的回调函数
	 */
	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.d("ysyc map", "error");
				// The dialog is dismissed here too, so it does not stay on screen after a network
				// error.
				UIHelper.dissmissProgressDialog(pdDialog);
				UIHelper.noNetworkTip(getApplicationContext(), error);
			}
		};
	}
}
