/*
 * Lets a logged-in user bind a phone number to the account in two steps. Tapping the check-code
 * label validates the number and requests a verification code, and the bound button validates the
 * number and code and sends the binding request. Each request is queued from a NetThread through
 * RequestManager. One success listener then branches on the checkCodeFlag value it captured:
 * either it starts a 100-second countdown on the label, or it saves the number and returns to the
 * main tabs. The countdown's Timer posts ticks to a Handler on the UI thread, and onDestroy stops
 * both.
 */
package com.rennolio.itaxer.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.StringUtil;
import com.rennolio.itaxer.util.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class UserCenterSetBoundActivity extends BaseActivity {
	private EditText etTelePhoneNumber;
	private Timer timer;
	private EtaxApplication app;
	private TextView tv_Title;
	private TextView tv_CheckCode_timer;
	private ProgressDialog pdDialog;
	private EditText etCheckCode;
	private String telephone;
	private String checkCode;
	private String userServerId;
	private String userToken;// 用户令牌
	private SharedPreferencesUtils spUtils;
	/**
	 * Set to this instance in init so other screens can reach the open binding screen.
	 */
	public static UserCenterSetBoundActivity activity = null;
	/**
	 * 1 while a verification-code request is being built and 2 while a binding request is;
	 * NetThread sets it just before building the listener that reads it.
	 */
	private int checkCodeFlag = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_center_set_boundphone);
		init();
	}

	public void init() {
		activity = this;
		app = (EtaxApplication) getApplication();
		tv_Title = (TextView) findViewById(R.id.tv_title);
		tv_Title.setText(getString(R.string.user_center_set_boundphone));
		etTelePhoneNumber = (EditText) findViewById(R.id.user_center_boundphone_telephonenumber_et);
		etCheckCode = (EditText) findViewById(R.id.user_center_boundphone_checkcode_et);
		tv_CheckCode_timer = (TextView) findViewById(R.id.user_center_get_check_code);
		tv_CheckCode_timer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				telephone = etTelePhoneNumber.getText().toString();
				// Checks run in order: empty number, then number format, then connectivity; only
				// when all pass is a request sent.
				if (TextUtils.isEmpty(telephone)) {
					Util.toastDialog(UserCenterSetBoundActivity.this, "请填写手机号",
							R.drawable.error, Toast.LENGTH_SHORT);
				} else if (!StringUtil.isMobileNO(telephone)) {
					Util.toastDialog(UserCenterSetBoundActivity.this,
							"您填写的手机格式不正确", R.drawable.error, Toast.LENGTH_SHORT);
				} else if (StringUtil.isMobileNO(telephone)
						&& StringUtil
								.isConnect(UserCenterSetBoundActivity.this
										.getApplicationContext())) {
					// 为用户绑定手机号获取验证码
					pdDialog = new ProgressDialog(
							UserCenterSetBoundActivity.this);
					pdDialog.setMessage("请稍后...");
					// Not cancelable, so the spinner stays until the success or error listener
					// dismisses it.
					pdDialog.setCancelable(false);
					pdDialog.setIndeterminate(false);
					pdDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pdDialog.show();
					// Tag 1 makes NetThread send the verification-code request.
					NetThread netThread = new NetThread(1);
					new Thread(netThread).start();
				} else {
					Util.toastDialog(UserCenterSetBoundActivity.this, "请检查网络",
							R.drawable.error, Toast.LENGTH_SHORT);
				}
			}
		});
	}

	/**
	 * msg.what carries the seconds left. For values 1 to 100 it is shown on the label. For 0 (sent
	 * 100 seconds after the first tick) the label is re-enabled, cleared and given its normal
	 * background, and the timer is cancelled.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				if (msg.what > 0 && msg.what <= 100) {
					tv_CheckCode_timer.setText(msg.what + "");
				} else {
					tv_CheckCode_timer.setEnabled(true);
					tv_CheckCode_timer.setText("");
					tv_CheckCode_timer.setBackgroundResource(R.drawable.getcheck);
					timer.cancel();
				}
				break;
			}
		};

	};

	private Response.Listener<JSONObject> requestSuccessListener() {
		// Copies the flag when the listener is built, so a response is handled for the kind of
		// request that created it even if checkCodeFlag changes later.
		final int requestFlag = checkCodeFlag;
		return new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject jsonObj) {
				if (pdDialog != null) {
					pdDialog.dismiss();
				}
				// Code 0 for a code request locks the label and starts the countdown so the user
				// cannot request another code until it ends.
				if (jsonObj.optInt("code", -1) == 0 && requestFlag == 1) {
					tv_CheckCode_timer
							.setBackgroundResource(R.drawable.get_check_code_select);
					tv_CheckCode_timer.setEnabled(false);
					timer = new Timer();
					TimerTask timerTask = new TimerTask() {
						// Counts down from 100 and is decremented after each send: ticks send 100,
						// 99, … 1, then 0, which makes the handler stop the timer.
						int i = 100;

						@Override
						public void run() {
							Message msg = new Message();
							msg.what = i--;
							handler.sendMessage(msg);
						}
					};
					// First tick at once, then one per second.
					timer.schedule(timerTask, 0, 1000);
				} else if (jsonObj.optInt("code", -1) == 0 && requestFlag == 2) {
					spUtils.setValue("userTelephone", telephone);
					if (UserCenterLoginActivity.activity != null) {
						UserCenterLoginActivity.activity.finish();
					}
					MainActivity.activity.mTabHost.setCurrentTab(3);
					finish();
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_right_in);
					Util.toastDialog(UserCenterSetBoundActivity.this, "已绑定成功",
							R.drawable.success, Toast.LENGTH_SHORT);
				} else if (jsonObj.optInt("code", -1) == 1301) {
					Util.toastDialog(UserCenterSetBoundActivity.this, "无效的验证码",
							R.drawable.error, Toast.LENGTH_SHORT);
				} else if (jsonObj.optInt("code", -1) == 1304) {
					Util.toastDialog(UserCenterSetBoundActivity.this, "您已在其他终端登录",
							R.drawable.error, Toast.LENGTH_SHORT);
				} else {
					Util.toastDialog(UserCenterSetBoundActivity.this, jsonObj.optString("message"),
							R.drawable.error, Toast.LENGTH_SHORT);
				}
			}
		};
	}

	/**
	 * On a network or server failure the dialog is closed and a generic message is shown; the
	 * label and countdown are left as they were.
	 */
	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.d("ysyc map", "error");
				if (pdDialog != null) {
					pdDialog.dismiss();
				}
				Util.toastDialog(UserCenterSetBoundActivity.this, "请求失败，请检查网络",
						R.drawable.error, Toast.LENGTH_SHORT);
			}
		};
	}

	// 绑定账户
	public void bound(View view) {
		// Same checks as the code request plus a non-empty check code; the code itself is not
		// validated locally.
		telephone = etTelePhoneNumber.getText().toString();
		checkCode = etCheckCode.getText().toString();
		if (TextUtils.isEmpty(telephone)) {
			Util.toastDialog(UserCenterSetBoundActivity.this, "请填写手机号",
					R.drawable.error, Toast.LENGTH_SHORT);
		} else if (!StringUtil.isMobileNO(telephone)) {
			Util.toastDialog(UserCenterSetBoundActivity.this, "您填写的手机格式不正确",
					R.drawable.error, Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(checkCode)) {
			Util.toastDialog(UserCenterSetBoundActivity.this, "请填写验证码",
					R.drawable.error, Toast.LENGTH_SHORT);
		} else if (StringUtil.isConnect(getApplicationContext())) {
			// 绑定客户手机号
			pdDialog = new ProgressDialog(this);
			pdDialog.setMessage("请稍后...");
			pdDialog.setCancelable(false);
			pdDialog.setIndeterminate(false);
			pdDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pdDialog.show();
			// Tag 2 makes NetThread send the binding request.
			NetThread netThread = new NetThread(2);
			new Thread(netThread).start();
		} else {
			Util.toastDialog(UserCenterSetBoundActivity.this, "请检查网络",
					R.drawable.error, Toast.LENGTH_SHORT);
		}
	}// end bound()

	/**
	 * 定义网络线程
	 */
	class NetThread extends Thread {
		/**
		 * tag等于1时获取验证码 tag等于2时绑定客户手机号
		 */
		int tag = 0;

		/**
		 * Used only as a Runnable wrapped in a new Thread, so run executes off the UI thread and
		 * only queues the request.
		 */
		public NetThread(int tag) {
			this.tag = tag;
		}

		@Override
		public void run() {
			super.run();
			if (tag == 1) {
				// 获取验证码
				checkCodeFlag = 1;
				Map<String, String> map = new HashMap<String, String>();
				map.put("phone_number", telephone);
				// The code request sends only the phone number and a fixed type value.
				map.put("type", "3");
				EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs
						.getURL(app.getDomain(),
								"/v2/Tax/get_verification_code"),
						requestSuccessListener(), requestErrorListener(), map);
				RequestManager.addRequest(request);
			} else if (tag == 2) {
				// 绑定客户手机号
				checkCodeFlag = 2;
				// spUtils is first assigned here, before the binding request exists, so the
				// binding success branch that writes through it always finds it set.
				spUtils = SharedPreferencesUtils
						.getSharedPreferencesUtil(UserCenterSetBoundActivity.this
								.getApplicationContext());
				// User id and token are read from shared preferences, where they were stored under
				// these keys.
				userServerId = spUtils.getString("userServerId");
				userToken = spUtils.getString("userToken");
				Map<String, String> map = new HashMap<String, String>();
				map.put("user_id", userServerId);
				map.put("virification_code", checkCode);
				map.put("phone_number", telephone);
				map.put("access_token", userToken);
				EtaxJsonRequest request = EtaxJsonRequest
						.postRequest(URLs.getURL(app.getDomain(),
								"/v2/Tax/bind_telphone"),
								requestSuccessListener(),
								requestErrorListener(), map);
				RequestManager.addRequest(request);
			}
		}// end run()
	}// end NetThread

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// timer is null unless a countdown was started.
		if (timer != null) {
			timer.cancel();
		}
		// Drops queued countdown ticks so the handler cannot touch views after the activity is
		// gone.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * 标题栏返回按钮
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void back(View view) {
		finishActivity();
	}

	/**
	 * 点击空白处隐藏软键盘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches not consumed by any view hide the soft keyboard for the focused window; the
		// return value says whether it was hidden.
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				0);
	}
}// end UserCenterSetBoundActivity
