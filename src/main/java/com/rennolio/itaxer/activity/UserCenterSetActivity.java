/*
 * Shows the user-center settings screen, which opens the feedback, server-address and update-check
 * screens, links to the public Weibo page and the WeChat account, and logs the user out. Logout
 * first copies the preferences that must survive it. A worker thread then queues a Volley POST to
 * the logout endpoint. Whichever listener fires, success or error, signs out of Weibo and QQ,
 * wipes the preferences, writes the copies back and closes the screen. The copied fields are
 * shared between exit and the listeners, so exit must run before either listener.
 */
package com.rennolio.itaxer.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.ui.HomeFragment;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.StringUtil;
import com.rennolio.itaxer.util.UpdateManager;
import com.rennolio.itaxer.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("NewApi")
/**
 * 用户中心设置界面
 *
 */
public class UserCenterSetActivity extends BaseActivity implements OnClickListener {
	/**
	 * Holds the most recently initialized instance. It is set in init and cleared in onDestroy
	 * only if it still points to this instance, so an older instance finishing does not clear a
	 * newer one.
	 */
	public static UserCenterSetActivity activity = null;
	private TextView tv_Title, tv_unbound, tv_nowVersion;
	private RelativeLayout user_center_set_weibo, user_center_set_weixin;
	private SharedPreferencesUtils spUtils = null;
	/**
	 * Values read from preferences in exit and written back by the listeners after clear, so these
	 * settings outlive logout.
	 */
	private String city_id = null;
	private String access_token = null;
	private String device_token = null;
	private String user_id = null;
	private String appid = null;
	private String city_name = null;
	private String domain = null;
	/**
	 * Feature flags copied in exit and restored after the wipe; each defaults to false when the
	 * key is absent.
	 */
	private boolean chat = false;
	private boolean invoice = false;
	private boolean postion = false;
	private boolean checkBox = false;
	private IWXAPI api;
	private EtaxApplication app;
	/**
	 * Spinner shown during logout; the listeners dismiss it only if it was created.
	 */
	private ProgressDialog pdDialog = null;
	private PopupWindow weixin_mPopupWindow;
	/**
	 * Set to true when the user starts an update check from this screen; this class never sets it
	 * back to false.
	 */
	public boolean checkUpdate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center_set);
		// init looks up views in the inflated layout, so it must follow setContentView.
		init();
	}

	@Override
	protected void onDestroy() {
		if (activity == this) {
			activity = null;
		}
		super.onDestroy();
	}

	public void init() {
		// The WeChat API handle is used later in WeixinClick to check that WeChat is installed and
		// supported.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
		app = (EtaxApplication) getApplication();
		// The static reference is set here rather than in onCreate, so every call to init
		// refreshes it.
		activity = this;
		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(this);
		tv_Title = (TextView) findViewById(R.id.tv_title);
		tv_Title.setText(getString(R.string.user_center_set));
		tv_unbound = (TextView) findViewById(R.id.user_center_set_unbound);
		tv_nowVersion = (TextView) findViewById(R.id.user_center_set_nowversion);
		user_center_set_weibo = (RelativeLayout) findViewById(R.id.user_center_set_weibo);
		user_center_set_weixin = (RelativeLayout) findViewById(R.id.user_center_set_weixin);
		user_center_set_weibo.setOnClickListener(this);
		user_center_set_weixin.setOnClickListener(this);
		// The label is the localized prefix followed by the version name that UpdateManager holds
		// statically.
		tv_nowVersion.setText(new StringBuilder(this.getString(R.string.user_center_set_nowversion)).append(
				(UpdateManager.curVersionName)).toString());
	}

	// 点击意见反馈
	public void feedback(View view) {
		Intent intent = new Intent(this, UserCenterSetSuggestFeedbackActivity.class);
		startActivity(intent);
		intoActivity();
	}

	// 点击检查更新
	public void checkUpdate(View view) {

		// Starts the check only when StringUtil reports a connection; otherwise a short error
		// toast is shown.
		if (StringUtil.isConnect(this)) {
			checkUpdate=true;
			UpdateManager.getInstance().checkAppUpdate(this, true);
		} else {
			Util.toastDialog(this, "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
		}
	}

	// 点击服务设置
	public void serviceSet(View view) {
		Intent intent = new Intent(this, SetUrlActivity.class);
		startActivity(intent);
		intoActivity();
	}

	// 点击退出按钮
	public void exit(View view) {
		pdDialog = new ProgressDialog(this);
		pdDialog.setMessage("正在退出...");
		// Cancelable, so the user can close the spinner, but the request still runs and a listener
		// still finishes the screen.
		pdDialog.setCancelable(true);
		pdDialog.setIndeterminate(false);
		pdDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pdDialog.show();
		// Copies the values to keep before anything clears preferences; the listeners write these
		// fields back after spUtils.clear().
		city_id = spUtils.getString("city_id");
		access_token = spUtils.getString("userToken");
		user_id = spUtils.getString("userServerId");
		device_token = spUtils.getString("channelId");
		appid = spUtils.getString("appid");
		city_name = spUtils.getString("city_name");
		domain = spUtils.getString("domain");
		chat = spUtils.getBoolean("chat", false);
		invoice = spUtils.getBoolean("invoice", false);
		postion = spUtils.getBoolean("postion", false);
		checkBox = spUtils.getBoolean("checkBox", false);
		// The token and user id go to the worker by constructor, while run reads device_token from
		// the outer field.
		new Thread(new NetThread(access_token, user_id)).start();
	}

	/**
	 * Only builds the logout form and enqueues the POST with RequestManager; the request queue
	 * carries out the network call and invokes the listeners.
	 */
	class NetThread extends Thread {
		private String access_token = null;
		private String user_id = null;

		public NetThread(String access_token, String user_id) {
			this.access_token = access_token;
			this.user_id = user_id;
		}

		@Override
		public void run() {
			super.run();
			Map<String, String> map = new HashMap<String, String>();
			map.put("access_token", access_token);
			map.put("device_token", device_token);
			map.put("user_id", user_id);
			// The URL joins the application's current domain with the logout path through
			// URLs.getURL.
			EtaxJsonRequest request = EtaxJsonRequest.postRequest(
					URLs.getURL(app.getDomain(), "/v2/Tax/logout"), requestSuccessListener(),
					requestErrorListener(), map);
			RequestManager.addRequest(request);
		}
	}

	/**
	 * The response body is ignored, and success performs the same local sign-out as failure.
	 */
	private Response.Listener<JSONObject> requestSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				if (pdDialog != null) {
					pdDialog.dismiss();
				}
				// ShareSDK is initialized before the Weibo platform lookup; the stored Weibo
				// authorization is removed only while it is still valid.
				ShareSDK.initSDK(UserCenterSetActivity.this);
				Platform weibo = ShareSDK.getPlatform(UserCenterSetActivity.this, SinaWeibo.NAME);
				if (weibo.isValid()) {
					weibo.removeAccount();
				}
				// QQ logout runs only if the login screen has created its static auth object.
				if (UserCenterLoginActivity.mQQAuth != null) {
					UserCenterLoginActivity.mQQAuth.logout(UserCenterSetActivity.this);
				}
				// clear wipes every key, including the user token. Only the copied keys, plus
				// operation=true and guide="1", are written back, so userServerId survives logout.
				spUtils.clear();
				spUtils.setValue("city_id", city_id);
				spUtils.setValue("operation", true);
				spUtils.setValue("guide", "1");
				spUtils.setValue("channelId", device_token);
				spUtils.setValue("userServerId", user_id);
				spUtils.setValue("appid", appid);
				spUtils.setValue("city_name", city_name);
				spUtils.setValue("domain", domain);
				spUtils.setValue("chat", chat);
				spUtils.setValue("invoice", invoice);
				spUtils.setValue("postion", postion);
				spUtils.setValue("checkBox", checkBox);
				// Result code 8 is returned on both outcomes. MainActivity is then refreshed
				// through its static instance, and the home fragment's red-point badge is hidden.
				setResult(8);
				finish();
				MainActivity.activity.refresh();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_in);
				Util.toastDialog(UserCenterSetActivity.this, "退出完成", R.drawable.success, Toast.LENGTH_SHORT);
				HomeFragment.activity.iv_red_point.setVisibility(View.GONE);
			}
		};
	}

	/**
	 * Repeats the success path's sign-out, so local logout completes even when the server call
	 * fails.
	 */
	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Logger.d("ysyc map", "error");
				if (pdDialog != null) {
					pdDialog.dismiss();
				}
				ShareSDK.initSDK(UserCenterSetActivity.this);
				Platform weibo = ShareSDK.getPlatform(UserCenterSetActivity.this, SinaWeibo.NAME);
				if (weibo.isValid()) {
					weibo.removeAccount();
				}
				if (UserCenterLoginActivity.mQQAuth != null) {// 清除qq授权登录
					UserCenterLoginActivity.mQQAuth.logout(UserCenterSetActivity.this);
				}
				spUtils.clear();
				spUtils.setValue("city_id", city_id);
				spUtils.setValue("operation", true);
				spUtils.setValue("guide", "1");
				spUtils.setValue("channelId", device_token);
				spUtils.setValue("userServerId", user_id);
				spUtils.setValue("appid", appid);
				spUtils.setValue("city_name", city_name);
				spUtils.setValue("domain", domain);
				spUtils.setValue("chat", chat);
				spUtils.setValue("invoice", invoice);
				spUtils.setValue("postion", postion);
				spUtils.setValue("checkBox", checkBox);
				setResult(8);
				finish();
				MainActivity.activity.refresh();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_in);
				Util.toastDialog(UserCenterSetActivity.this, "退出完成", R.drawable.success, Toast.LENGTH_SHORT);
				HomeFragment.activity.iv_red_point.setVisibility(View.GONE);
			}
		};
	}

	// 点击返回按钮
	@Override
	public void back(View view) {
		finishActivity();
	}

	/**
	 * Builds a full-screen popup over a half-transparent background. textView1 only dismisses it,
	 * while textView2 copies text and opens WeChat through WeixinClick. messageText is the message
	 * shown, and text is what gets copied.
	 */
	private void WeixinPopuptWindow(String messageText, String text) {
		View popupWindow = LayoutInflater.from(this).inflate(R.layout.go_weixin_pop, null);
		weixin_mPopupWindow = new PopupWindow(popupWindow, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		// Outside touches do not dismiss the popup, and focusable lets it take key input.
		weixin_mPopupWindow.setOutsideTouchable(false);
		weixin_mPopupWindow.setFocusable(true);
		popupWindow.setFocusableInTouchMode(true);
		ColorDrawable color = new ColorDrawable(getResources().getColor(R.color.half_transparent));
		weixin_mPopupWindow.setBackgroundDrawable(color);
		TextView tv_text = (TextView) popupWindow.findViewById(R.id.tv_text);
		TextView textView1 = (TextView) popupWindow.findViewById(R.id.textView1);
		TextView textView2 = (TextView) popupWindow.findViewById(R.id.textView2);
		textView1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				weixin_mPopupWindow.dismiss();
				// Nulled after dismissing, so the next tap builds a new popup.
				weixin_mPopupWindow = null;

			}
		});
		textView2.setOnClickListener(new WeixinClick(text));
		tv_text.setText(messageText);
		weixin_mPopupWindow.showAtLocation(popupWindow, Gravity.CENTER, 0, 0);
	}

	@Override
	public void onClick(View v) {
		// The Weibo row opens the profile URL with any app that can view it. The WeChat row shows
		// the copy prompt and passes the account name to copy.
		if (v.getId() == R.id.user_center_set_weibo) {
			Uri uri = Uri.parse("http://weibo.com/u/1234567890");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		} else if (v.getId() == R.id.user_center_set_weixin) {
			WeixinPopuptWindow("公共号“sampleaccount”已复制，您可以在微信中直接粘贴搜索", "sampleaccount");

		}

	}

	class WeixinClick implements OnClickListener {
		private String text;

		public WeixinClick(String text) {
			this.text = text;
		}

		@Override
		public void onClick(View arg0) {
			// When WeChat is missing or unsupported, nothing happens and the popup stays open.
			boolean flag = Util.isWXAppInstalledAndSupported(UserCenterSetActivity.this, api);
			if (flag) {
				weixin_mPopupWindow.dismiss();
				weixin_mPopupWindow = null;
				int sdkInt = Build.VERSION.SDK_INT;
				// Above SDK 11 the android.content clipboard is used, and at 11 or below the older
				// android.text one; either way the account name ends up on the clipboard.
				if (sdkInt > 11) {// 按系统版本选用不同的剪贴板API
					ClipboardManager cp = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cp.setText(text);
				} else if (sdkInt <= 11) {
					android.text.ClipboardManager cp = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);// 过时
					cp.setText(text);
				}

				// Starts WeChat's launcher activity by explicit component name in a new task,
				// where the user can paste the copied name into search.
				Intent intent = new Intent();
				ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setComponent(cmp);
				startActivity(intent);
			}

		}
	}
}
