/*
 * The home screen: ten entry views open activities, and badges show unread counts fetched from the
 * server. Every fetch goes through post, which sends the stored token and user id to a path on the
 * app's domain and ignores errors. refresh sets the city name and, when the user is logged in,
 * stores the helper unread count and time. A click on the helper entry passes these on to
 * HelperActivity. remainRefresh also updates the chat badge and the tax-chat red dot. Other code
 * can reach these methods through the static activity field.
 */
package com.rennolio.itaxer.ui;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.activity.AwardInvoiceActivity;
import com.rennolio.itaxer.activity.DeclareActivity;
import com.rennolio.itaxer.activity.EChatOnlineActivity;
import com.rennolio.itaxer.activity.EveryDaySignActivity;
import com.rennolio.itaxer.activity.HelperActivity;
import com.rennolio.itaxer.activity.InvoiceOpenActivity;
import com.rennolio.itaxer.activity.InvoiceValidateActivity;
import com.rennolio.itaxer.activity.MessageActivity;
import com.rennolio.itaxer.activity.MyMessageActivity;
import com.rennolio.itaxer.activity.TaxChatActivity;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.util.SharedPreferencesUtils;

/**
 * 首页：各功能入口，以及未读数提示
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set in onCreateView to the fragment whose views were created last.
	 */
	public static HomeFragment activity;
	public ImageView iv_red_point;// 税企号未读提示
	private TextView tv_city;
	private TextView tv_chat_unread;
	private SharedPreferencesUtils spUtils;
	private int unreadHelperCount;
	private String helperTime;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home, container, false);
		activity = this;
		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getActivity()
				.getApplicationContext());
		tv_city = (TextView) view.findViewById(R.id.tv_home_city);
		tv_chat_unread = (TextView) view.findViewById(R.id.tv_chat_unread);
		iv_red_point = (ImageView) view.findViewById(R.id.iv_red_point);
		// Each of the ten entries gets this fragment as its click listener. onClick's default
		// branch handles home_invoice_open.
		int[] entries = { R.id.home_invoice_validate, R.id.home_award_invoice,
				R.id.home_helper, R.id.home_taxchat, R.id.home_message,
				R.id.home_my_message, R.id.home_echat, R.id.home_sign,
				R.id.home_declare, R.id.home_invoice_open };
		for (int id : entries) {
			view.findViewById(id).setOnClickListener(this);
		}
		// Fills the city name and starts the helper count fetch as soon as the views exist.
		refresh();
		return view;
	}

	/** 刷新城市名，登录后取税务助手的未读数 */
	public void refresh() {
		tv_city.setText(spUtils.getString("city_name"));
		if (isLogin()) {
			// "helperTime" is passed as a preference key. post sends the saved value under that
			// key as "time".
			post("/v2/Tax/get_taxhelper_unread_count", "helperTime",
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject json) {
							// The count and time are stored only when code is 0. Until then
							// HelperActivity receives 0 and null.
							if (json.optInt("code", -1) == 0) {
								unreadHelperCount = json.optInt("count");
								helperTime = json.optString("time");
							}
						}
					});
		}
	}

	/** 登录状态改变后刷新 */
	public void remainRefresh() {
		refresh();
		if (isLogin()) {
			getUnreadChatMsgCount();
			checkUnreadTaxchatCount();
		}
	}

	/** 在线咨询的未读回复数 */
	public void getUnreadChatMsgCount() {
		post("/v2/Tax/chat_unread_count", null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				// A missing count reads as 0, which hides the badge.
				int count = json.optInt("count");
				tv_chat_unread.setText(count > 0 ? String.valueOf(count) : "");
				tv_chat_unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			}
		});
	}

	/** 税企号是否有未读文章 */
	public void checkUnreadTaxchatCount() {
		post("/v2/Tax/check_taxchat_unread", null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				iv_red_point.setVisibility(json.optInt("count") > 0 ? View.VISIBLE : View.GONE);
			}
		});
	}

	private boolean isLogin() {
		// The user counts as logged in only when both the token and the server id are non-empty.
		return !TextUtils.isEmpty(spUtils.getString("userToken"))
				&& !TextUtils.isEmpty(spUtils.getString("userServerId"));
	}

	private void post(String path, String timeKey, Response.Listener<JSONObject> listener) {
		// This must run while the fragment is attached, because the domain comes from the
		// Activity's application.
		EtaxApplication app = (EtaxApplication) getActivity().getApplication();
		Map<String, String> map = new HashMap<String, String>();
		map.put("access_token", spUtils.getString("userToken"));
		map.put("user_id", spUtils.getString("userServerId"));
		if (timeKey != null) {
			// A null timeKey omits "time" entirely. Otherwise the value is read from preferences
			// under that key.
			map.put("time", spUtils.getString(timeKey));
		}
		RequestManager.addRequest(EtaxJsonRequest.postRequest(
				URLs.getURL(app.getDomain(), path), listener,
				new Response.ErrorListener() {
					// Errors are ignored, so the badges keep whatever they showed before.
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, map));
	}

	@Override
	public void onClick(View v) {
		Class<?> target;
		switch (v.getId()) {
		case R.id.home_invoice_validate:
			target = InvoiceValidateActivity.class;
			break;
		case R.id.home_award_invoice:
			target = AwardInvoiceActivity.class;
			break;
		case R.id.home_helper:
			Intent helper = new Intent(getActivity(), HelperActivity.class);
			// Passes the values from the last successful refresh, or 0 and null if none has
			// arrived yet.
			helper.putExtra("unreadHelperCount", unreadHelperCount);
			helper.putExtra("helperTime", helperTime);
			startActivity(helper);
			return;
		case R.id.home_taxchat:
			target = TaxChatActivity.class;
			break;
		case R.id.home_message:
			target = MessageActivity.class;
			break;
		case R.id.home_my_message:
			target = MyMessageActivity.class;
			break;
		case R.id.home_echat:
			target = EChatOnlineActivity.class;
			break;
		case R.id.home_sign:
			target = EveryDaySignActivity.class;
			break;
		case R.id.home_declare:
			target = DeclareActivity.class;
			break;
		default:
			// home_invoice_open, and any other id, opens the invoice-issuing screen.
			target = InvoiceOpenActivity.class;
			break;
		}
		startActivity(new Intent(getActivity(), target));
	}
}
