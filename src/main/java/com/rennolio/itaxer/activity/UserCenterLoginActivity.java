/*
 * Signs a user in by phone number and password, or through QQ or Sina Weibo authorization, then
 * checks whether the account has a bound taxpayer record. The integer loginFlag is the state
 * shared by the button handlers, the SDK callbacks, the avatar Handler and the one Volley success
 * listener, which dispatches every server reply by that state: 1 for phone login, 20 then 2 for
 * QQ, 40 then 4 for Weibo, and 0 or 3 for the binding check. Social logins first post the profile
 * to a fixed URL and then log in through /v2/Tax/user_login. Each successful login stores the
 * session in shared preferences, may download the avatar, and ends with get_taxpayer_bound;
 * leaving with success sets result code 6 and refreshes the home fragment.
 */
package com.rennolio.itaxer.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mob.tools.utils.UIHandler;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.bean.UserBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.receiver.PushMessageReceiver;
import com.rennolio.itaxer.ui.HomeFragment;
import com.rennolio.itaxer.util.Contant;
import com.rennolio.itaxer.util.FileUtil;
import com.rennolio.itaxer.util.HttpImage;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.Md5Util;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.StringUtil;
import com.rennolio.itaxer.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户中心登录
 */
public class UserCenterLoginActivity extends BaseActivity implements Handler.Callback, PlatformActionListener {

	private static final int LOGIN = 11;
	private TextView tv_Title;
	private ImageView iv_Register;
	private EditText et_TelephoneNumber;
	private EditText et_password;
	private TextView tv_unPassword;
	private String telephone = "";
	private String password = "";
	/**
	 * Computed in loginBtn; sent as the password field and stored as userPassword only on the
	 * phone path.
	 */
	private String md5password;// MD5加密后的密码
	/**
	 * Stays an empty string when no push binding exists at init; an empty value makes the success
	 * toast a long warning instead of a short confirmation.
	 */
	private String deviceToken = "";
	private UserBean userBean;
	private SharedPreferencesUtils spUtils;
	/**
	 * Set in init and cleared in onDestroy only while it still points to this instance.
	 */
	public static UserCenterLoginActivity activity = null;
	private ProgressDialog pdDialog;
	private EtaxApplication app;
	private String city_id;// 缓存登陆前选择的城市标示
	private String pushId = "";
	private String userToken;
	private String userName;
	private String sex = "";
	/**
	 * Login state read by requestSuccessListener: 1 phone login, 20 and 40 first social step, 2
	 * and 4 second social step, 0 and 3 binding check after phone or social login.
	 */
	private int loginFlag = 1;
	private Tencent mTencent;// QQ登录需要的参数
	private IUiListener mTencentBaseUiListener;
	public static QQAuth mQQAuth;
	public static String mAppid = "YOUR_QQ_APP_ID";
	private UserInfo mInfo;
	private String icon = null;
	private String weiboIcon = null;
	/**
	 * Set to 1 by NetThread(6); the success listener only consults it after every loginFlag branch
	 * has failed to match.
	 */
	private int boundingTax = 0;
	private String headIconPath = null;
	private String qq_access_token;
	/**
	 * Counts consecutive QQ replies whose ret is 100030, so reauthorization is tried once before
	 * giving up.
	 */
	private int tencentLoginCount = 0;
	private String userExpires;
	private String userServerId;
	private View allView;
	/**
	 * These codes go to handleMessage(Message) through UIHandler; MSG_USERID_FOUND is also posted
	 * to the avatar handler with the Weibo bitmap.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	private String nickname;
	private String weiboId;
	/**
	 * Fixed endpoint for the first social step (tags 20 and 40), used instead of the application
	 * domain.
	 */
	private final String user_login_qqUrl = "http://203.0.113.10:8585/Itaxer/v2/Tax/user_login_qq";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allView = getLayoutInflater().inflate(R.layout.ucenter_login, null);
		setContentView(allView);
		// Paired with ShareSDK.stopSDK in onDestroy.
		ShareSDK.initSDK(this);
		init();
	}

	public void init() {
		app = (EtaxApplication) getApplication();
		activity = this;
		tv_Title = (TextView) findViewById(R.id.tv_title);
		tv_Title.setText(getString(R.string.user_center_login_title));
		iv_Register = ((ImageView) findViewById(R.id.iv_register));
		iv_Register.setVisibility(View.VISIBLE);
		et_TelephoneNumber = (EditText) findViewById(R.id.user_center_login_account);
		et_password = (EditText) findViewById(R.id.user_center_login_password);
		tv_unPassword = (TextView) findViewById(R.id.user_center_login_unpassword);
		tv_unPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneNum = et_TelephoneNumber.getText().toString();
				Intent intent = new Intent(getApplicationContext(), UserCenterResetPasswordActivity.class);
				intent.putExtra("phoneNum", phoneNum);
				startActivity(intent);
				overridePendingTransition(R.anim.in, R.anim.out);
			}
		});
		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
		// Read once here; register refuses to proceed when it is empty, and every login request
		// sends it.
		city_id = spUtils.getString("city_id");
		// When no push binding exists yet, pushId and deviceToken keep their empty defaults.
		if (PushMessageReceiver.getPushBind() != null) {
			pushId = PushMessageReceiver.getPushBind().getUserId();
			deviceToken = PushMessageReceiver.getPushBind().getChannelId();
		}
	}

	/** 注册 */
	public void register(View view) {
		if (!TextUtils.isEmpty(city_id)) {
			String phoneNum = et_TelephoneNumber.getText().toString();
			Intent intent = new Intent(getApplicationContext(), UserCenterRegisterActivity.class);
			intent.putExtra("phoneNum", phoneNum);
			startActivity(intent);
			overridePendingTransition(R.anim.in, R.anim.out);
		} else {
			Util.toastDialog(this, "请重新选择城市", R.drawable.error, Toast.LENGTH_SHORT);
		}
	}

	/** 登录 */
	public void loginBtn(View view) {
		telephone = et_TelephoneNumber.getText().toString();
		password = et_password.getText().toString();
		// The hash is taken before validation but is only sent once all three checks pass.
		md5password = Md5Util.getMD5Str(password);
		// Checks run in order (phone empty, phone format, password empty) and the first failure
		// shows a toast and stops.
		if (TextUtils.isEmpty(et_TelephoneNumber.getText().toString())) {
			Util.toastDialog(this, "请填写手机号", R.drawable.error, Toast.LENGTH_SHORT);
		} else if (!StringUtil.isMobileNO(telephone)) {
			Util.toastDialog(this, "您填写的手机格式不正确", R.drawable.error, Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(et_password.getText().toString())) {
			Util.toastDialog(this, "请填写密码", R.drawable.error, Toast.LENGTH_SHORT);
		} else {
			if (StringUtil.isConnect(getApplicationContext())) {
				// 显示加载窗口
				pdDialog = new ProgressDialog(this);
				pdDialog.setMessage("正在登录...");
				pdDialog.setCancelable(true);
				pdDialog.setIndeterminate(false);
				pdDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdDialog.show();

				// Set before the thread starts so the reply is dispatched to the phone-login
				// branch.
				loginFlag = 1;
				// NetThread is used only as a Runnable here; the request is queued through
				// RequestManager and the reply arrives in requestSuccessListener.
				new Thread(new NetThread(1)).start();
			} else {
				Util.toastDialog(this, "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
			}
		}
	}

	private Response.Listener<JSONObject> requestSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				// Branch order matters: code 0 with state 20 or 40 advances a social login to its
				// second request (state 2 or 4) instead of storing anything.
				if (jsonObj.optInt("code", -1) == 0 && loginFlag == 20) {
					loginFlag = 2;
					new Thread(new NetThread(2)).start();
				} else if (jsonObj.optInt("code", -1) == 0 && loginFlag == 40) {
					loginFlag = 4;
					new Thread(new NetThread(4)).start();
				} else if (jsonObj.optInt("code", -1) == 0 && loginFlag == 1) {
					userServerId = jsonObj.optString("user_id");
					userToken = jsonObj.optString("access_token");
					userExpires = jsonObj.optString("expires_in");
					// A missing name or the literal text "null" falls back to a default display
					// name.
					if (TextUtils.isEmpty(jsonObj.optString("user_name")) || (jsonObj.optString("user_name").equals("null"))) {
						userName = "e税通用户";
					} else {
						userName = jsonObj.optString("user_name");
					}
					icon = jsonObj.optString("pic");
					sex = jsonObj.optString("sex");
					jsonObj.optString("identity");
					// The phone path maps "男" to "1" and "女" to "2"; any other value is stored
					// unchanged.
					if (sex.equals("男")) {
						sex = "1";
					} else if (sex.equals("女")) {
						sex = "2";
					}
					spUtils.setValue("login", true);
					spUtils.setValue("user_name", userName);
					spUtils.setValue("userPassword", md5password);
					spUtils.setValue("userToken", userToken);
					spUtils.setValue("sex", sex);
					spUtils.setValue("phone_number", telephone);
					spUtils.setValue("userExpires", userExpires);
					spUtils.setValue("userServerId", userServerId);
					spUtils.setValue("channelId", deviceToken);
					// Both paths end in the binding check: NetThread(5) downloads the avatar and
					// the handler then starts NetThread(6), while an empty pic starts NetThread(6)
					// at once.
					if (!TextUtils.isEmpty(icon)) {
						new Thread(new NetThread(5)).start();
					} else {
						new Thread(new NetThread(6)).start();
					}
				} else if (jsonObj.optInt("code", -1) == 0 && loginFlag == 2) {
					// HomeFragment.activity must be set when a QQ login reply arrives.
					HomeFragment.activity.remainRefresh();
					userServerId = jsonObj.optString("user_id");
					userToken = jsonObj.optString("access_token");
					userExpires = jsonObj.optString("expires_in");
					if (TextUtils.isEmpty(jsonObj.optString("user_name")) || (jsonObj.optString("user_name").equals("null"))) {
						userName = "e税通用户";
					} else {
						userName = jsonObj.optString("user_name");
					}
					icon = jsonObj.optString("pic");
					// Social logins have no typed number, so the stored phone number comes from
					// the server reply.
					telephone = jsonObj.optString("phone_number");
					jsonObj.optString("identity");
					spUtils.setValue("login", true);
					spUtils.setValue("user_name", userName);
					spUtils.setValue("userToken", userToken);
					// sex here is the "1"/"0" value mapped from the QQ profile in updateUserInfo.
					spUtils.setValue("sex", sex);
					spUtils.setValue("phone_number", telephone);
					spUtils.setValue("userExpires", userExpires);
					spUtils.setValue("userServerId", userServerId);
					spUtils.setValue("qq_access_token", qq_access_token);
					spUtils.setValue("loginType", "qq");
					spUtils.setValue("channelId", deviceToken);
					if (!TextUtils.isEmpty(icon)) {
						new Thread(new NetThread(5)).start();
					} else {
						new Thread(new NetThread(6)).start();
					}
				} else if (jsonObj.optInt("code", -1) == 0 && loginFlag == 4) {
					userServerId = jsonObj.optString("user_id");
					userToken = jsonObj.optString("access_token");
					userExpires = jsonObj.optString("expires_in");
					if (TextUtils.isEmpty(jsonObj.optString("user_name")) || (jsonObj.optString("user_name").equals("null"))) {
						userName = "e税通用户";
					} else {
						userName = jsonObj.optString("user_name");
					}
					icon = jsonObj.optString("pic");
					telephone = jsonObj.optString("phone_number");
					jsonObj.optString("identity");
					spUtils.setValue("login", true);
					spUtils.setValue("user_name", userName);
					spUtils.setValue("userToken", userToken);
					spUtils.setValue("sex", sex);
					spUtils.setValue("phone_number", telephone);
					spUtils.setValue("userExpires", userExpires);
					spUtils.setValue("userServerId", userServerId);
					// weiboId was taken from the Weibo platform database in
					// handleMessage(Message).
					spUtils.setValue("weiboId", weiboId);
					spUtils.setValue("loginType", "sina");
					spUtils.setValue("channelId", deviceToken);
					if (!TextUtils.isEmpty(icon)) {
						new Thread(new NetThread(5)).start();
					} else {
						new Thread(new NetThread(6)).start();
					}
				} else if (jsonObj.optInt("code", -1) == 0 && boundingTax == 1) {
					if (pdDialog != null) {
						pdDialog.dismiss();
					}
					JSONArray jsonArray = jsonObj.optJSONArray("items");
					if (jsonArray == null || jsonArray.length() == 0) {
						// 跳转绑定税号信页面
						if (loginFlag != 3) {
							Intent inte = new Intent(getApplicationContext(), RemainBoundTaxDialogActivity.class);
							startActivityForResult(inte, 1);
						} else {
							finishActivity();
						}
					} else {
						// A non-empty items array means the account already has a taxpayer bound.
						spUtils.setValue("ifBinding", true);
						loginBack();
					}
				} else {
					// Any non-zero code, or a code-0 reply matching no state, dismisses the
					// dialog, shows the server message and removes the stored userToken.
					if (pdDialog != null) {
						pdDialog.dismiss();
					}
					Util.toastDialog(UserCenterLoginActivity.this, jsonObj.optString("message"), R.drawable.error, Toast.LENGTH_SHORT);
					spUtils.remove("userToken");
				}
			}
		};
	}

	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Used for every request; loginFlag is left as is and is set again by the next
				// login attempt.
				Logger.d("ysyc map", "error");
				if (pdDialog != null) {
					pdDialog.dismiss();
				}
				Util.toastDialog(UserCenterLoginActivity.this, "网络问题", R.drawable.error, Toast.LENGTH_SHORT);
			}
		};
	}

	/***
	 * 税号页面结束之后回传
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 from the binding prompt counts as a finished login; any other result
		// leaves this screen open.
		if (requestCode == 1 && resultCode == 1) {
			setResult(6);
			finishActivity();
			if (TextUtils.isEmpty(deviceToken)) {
				Util.toastDialog(UserCenterLoginActivity.this, "登录成功,但由于网络原因可能无法接受到推送消息,请退出后重新登录", R.drawable.success,
						Toast.LENGTH_LONG);
			} else {
				Util.toastDialog(UserCenterLoginActivity.this, "登录成功", R.drawable.success, Toast.LENGTH_SHORT);
			}
			HomeFragment.activity.remainRefresh();

		}
	}

	public void loginBack() {
		// Result code 6 is the same success code that onActivityResult returns.
		setResult(6);
		finishActivity();
		HomeFragment.activity.remainRefresh();
		HomeFragment.activity.remainRefresh();
		if (TextUtils.isEmpty(deviceToken)) {
			Util.toastDialog(UserCenterLoginActivity.this, "登录成功,但由于网络原因可能无法接受到推送消息,请退出后重新登录", R.drawable.success,
					Toast.LENGTH_LONG);
		} else {
			Util.toastDialog(UserCenterLoginActivity.this, "登录成功", R.drawable.success, Toast.LENGTH_SHORT);
		}
	}

	/** 新浪登录 **/
	public void sinaLogin(View v) {
		ShareSDK.initSDK(this);
		Platform weibo = ShareSDK.getPlatform(getApplicationContext(), SinaWeibo.NAME);
		weibo.setPlatformActionListener(this);
		// 授权并获取用户信息
		weibo.showUser(null);
		weibo.SSOSetting(true);
	}

	/** 腾讯QQ 登陆入口 */
	public void qqLogin(View view) {
		// Both instances are rebuilt on every tap; updateUserInfo reads the static mQQAuth to
		// check the session.
		mQQAuth = QQAuth.createInstance(mAppid, getApplicationContext());
		mTencent = Tencent.createInstance(mAppid, this);
		mTencentBaseUiListener = new BaseUiListener() {
			@Override
			protected void doComplete(JSONObject values) {
				// Without an access token in the reply nothing further happens and no progress
				// dialog is shown.
				qq_access_token = values.optString(com.tencent.connect.common.Constants.PARAM_ACCESS_TOKEN);
				if (!TextUtils.isEmpty(qq_access_token)) {
					updateUserInfo();// QQ授权成功后 获取qq用户信息
				}
			}
		};
		mTencent.login(this, "get_user_info,get_simple_userinfo", mTencentBaseUiListener);
	}

	private void updateUserInfo() {
		// Profile lookup needs a valid QQ session; otherwise only a failure toast is shown.
		if (mQQAuth != null && mQQAuth.isSessionValid()) {
			IUiListener listener = new IUiListener() {
				@Override
				public void onError(UiError e) {
					Util.toastMessage(UserCenterLoginActivity.this, "onError: " + e.errorDetail);

				}

				@Override
				public void onComplete(final Object response) {
					// 显示加载窗口
					pdDialog = new ProgressDialog(UserCenterLoginActivity.this);
					pdDialog.setMessage("正在登录...");
					pdDialog.setCancelable(true);
					pdDialog.setIndeterminate(false);
					pdDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pdDialog.show();
					final JSONObject responses = (JSONObject) response;
					// Example: the first 100030 reply raises the count to 1 and calls reAuth; a
					// second raises it to 2, resets it to 0 and shows the failure toast.
					if (responses.optInt("ret") == 100030) {
						tencentLoginCount++;
						if (tencentLoginCount == 2) {
							tencentLoginCount = 0;
							Util.toastMessage(UserCenterLoginActivity.this, "QQ授权失败");
						} else {
							Runnable r = new Runnable() {
								public void run() {
									mTencent.reAuth(UserCenterLoginActivity.this, "get_user_info,get_simple_userinfo", mTencentBaseUiListener);
								}
							};
							// run() is called directly, so reAuth runs on the current thread
							// rather than a new one.
							r.run();
						}
					} else {
						nickname = responses.optString("nickname");
						// The QQ path maps "男" to "1" and every other gender to "0".
						if (responses.optString("gender").equals("男")) {
							sex = "1";
						} else {
							sex = "0";
						}
						// The avatar download runs off the UI thread; the bitmap goes to the
						// handler as what 0, which starts the QQ server steps, but only when the
						// reply contains "figureurl".
						new Thread() {
							@Override
							public void run() {
								JSONObject json = (JSONObject) response;
								if (json.has("figureurl")) {
									Bitmap bitmap = null;
									try {
										// A JSONException is ignored and leaves bitmap null, which
										// is still posted.
										bitmap = Util.getbitmap(json.getString("figureurl_qq_2"));
									} catch (JSONException e) {
									}
									Message msg = new Message();
									msg.obj = bitmap;
									msg.what = 0;
									handler.sendMessage(msg);
								}
							}
						}.start();
					}
				}

				@Override
				public void onCancel() {
				}
			};
			mInfo = new UserInfo(this, mQQAuth.getQQToken());
			mInfo.getUserInfo(listener);

		} else {
			Toast.makeText(getApplicationContext(), "登陆失败", Toast.LENGTH_SHORT).show();
		}
	}

	/** 异步获取授权信息 */
	class NetThread extends Thread {
		/**
		 * Created per NetThread; only tag 5 sends it.
		 */
		Message msg = new Message();
		private int tag = 0;

		public NetThread(int tag) {
			this.tag = tag;
		}

		@Override
		public void run() {
			super.run();
			// Tags: 1 phone login, 20 and 40 first social step on the fixed URL, 2 and 4 social
			// login on user_login, 5 avatar download, 6 binding check.
			if (tag == 1) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("account_number", telephone);
				map.put("password", md5password);
				map.put("device_token", deviceToken);
				map.put("client_type", "2");
				map.put("push_id", pushId);
				map.put("city_id", city_id);// 缓存登陆前选择的城市标示
				// The flag field marks the login type: "1" phone, "2" QQ, "4" Weibo.
				map.put("flag", "1");
				EtaxJsonRequest request = EtaxJsonRequest.postRequest(
						URLs.getURL(app.getDomain(), "/v2/Tax/user_login"), requestSuccessListener(),
						requestErrorListener(), map);
				RequestManager.addRequest(request);
			} else if (tag == 20) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("user_name", nickname);
				map.put("sex", sex);
				// The QQ access token is sent as the account number.
				map.put("account_number", qq_access_token);
				map.put("device_token", deviceToken);
				map.put("client_type", "2");
				map.put("push_id", pushId);
				map.put("city_id", city_id);// 缓存登陆前选择的城市标示
				map.put("flag", "2");
				EtaxJsonRequest request = EtaxJsonRequest.postRequest(user_login_qqUrl, requestSuccessListener(),
						requestErrorListener(), map);
				RequestManager.addRequest(request);
			} else if (tag == 40) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("user_name", nickname);
				map.put("sex", sex);
				// The Weibo user id is sent as the account number.
				map.put("account_number", weiboId);
				map.put("device_token", deviceToken);
				map.put("client_type", "2");
				map.put("push_id", pushId);
				map.put("city_id", city_id);// 缓存登陆前选择的城市标示
				map.put("flag", "4");
				EtaxJsonRequest request = EtaxJsonRequest.postRequest(user_login_qqUrl, requestSuccessListener(),
						requestErrorListener(), map);
				RequestManager.addRequest(request);
			} else if (tag == 2) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("user_name", nickname);
				map.put("sex", sex);
				map.put("account_number", qq_access_token);
				map.put("device_token", deviceToken);
				map.put("client_type", "2");
				map.put("push_id", pushId);
				map.put("city_id", city_id);// 缓存登陆前选择的城市标示
				map.put("flag", "2");
				EtaxJsonRequest request = EtaxJsonRequest.postRequest(
						URLs.getURL(app.getDomain(), "/v2/Tax/user_login"), requestSuccessListener(),
						requestErrorListener(), map);
				RequestManager.addRequest(request);
			} else if (tag == 4) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("user_name", nickname);
				map.put("sex", sex);
				map.put("account_number", weiboId);
				map.put("device_token", deviceToken);
				map.put("client_type", "2");
				map.put("push_id", pushId);
				map.put("city_id", city_id);// 缓存登陆前选择的城市标示
				map.put("flag", "4");
				EtaxJsonRequest request = EtaxJsonRequest.postRequest(
						URLs.getURL(app.getDomain(), "/v2/Tax/user_login"), requestSuccessListener(),
						requestErrorListener(), map);
				RequestManager.addRequest(request);
			} else if (tag == 5) {
				// The avatar URL is the application domain with the pic path appended; the bitmap
				// goes to the handler as what 3.
				Bitmap bit = BitmapFactory.decodeStream(HttpImage.HandlerData(URLs.getURL(app.getDomain() + icon, "")));
				msg.what = 3;
				msg.obj = bit;
				handler.sendMessage(msg);
				Log.i("Tag", "---" + bit);
			} else if (tag == 6) {
				// Social logins (state 2 or 4) become 3 and phone login becomes 0, so the binding
				// reply can tell them apart.
				if (loginFlag == 2 || loginFlag == 4) {
					loginFlag = 3;
				} else {
					loginFlag = 0;
				}
				// Makes the next code-0 reply fall into the binding branch of
				// requestSuccessListener.
				boundingTax = 1;

				Map<String, String> map = new HashMap<String, String>();
				map.put("access_token", userToken);
				map.put("user_id", userServerId);
				EtaxJsonRequest request = EtaxJsonRequest.postRequest(
						URLs.getURL(app.getDomain(), "/v2/Tax/get_taxpayer_bound"), requestSuccessListener(),
						requestErrorListener(), map);
				RequestManager.addRequest(request);
			}
		}
	}

	/** BaseUiListener **/
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {
		}

		@Override
		public void onError(UiError e) {
			Util.toastMessage(UserCenterLoginActivity.this, "onError: " + e.errorDetail);
			Util.dismissDialog();
		}

		@Override
		public void onCancel() {
			Util.toastMessage(UserCenterLoginActivity.this, "已取消授权登录");
			Util.dismissDialog();
		}
	}

	/** 获取头像的handler **/
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Each message first makes sure the avatar folder exists; each login overwrites the
			// same file.
			final String headIconDir = Contant.AVATAR_PATH_IN_SDCARD;
			FileUtil.createSaveDir(headIconDir);
			headIconPath = headIconDir + "/changchun_headIcon.jpg";

			// what 0 carries the QQ avatar, MSG_USERID_FOUND the Weibo avatar, and 3 the avatar
			// downloaded from the server after login.
			if (msg.what == 0) {
				Bitmap bitmap = (Bitmap) msg.obj;
				try {
					FileOutputStream fileout = new FileOutputStream(new File(headIconPath));
					try {
						// Saved as JPEG at quality 100.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileout);
						fileout.flush();
					} finally {
						fileout.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 保存头像图片
				loginFlag = 20;
				new Thread(new NetThread(20)).start();
			} else if (msg.what == MSG_USERID_FOUND) {
				Bitmap bitmap = (Bitmap) msg.obj;
				try {
					FileOutputStream fileout = new FileOutputStream(new File(headIconPath));
					try {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileout);
						fileout.flush();
					} finally {
						fileout.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 保存头像图片
				loginFlag = 40;
				new Thread(new NetThread(40)).start();
			} else if (msg.what == 3) {
				if (pdDialog != null) {
					pdDialog.dismiss();
				}
				try {
					Bitmap bitmap = (Bitmap) msg.obj;
					FileOutputStream fileout = new FileOutputStream(new File(headIconPath));
					try {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileout);
						fileout.flush();
					} finally {
						fileout.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Runs for every message: records the avatar path, refreshes home, and starts the
			// binding check once a server user id is known, as after NetThread(5).
			spUtils.setValue("avatar", headIconPath);
			HomeFragment.activity.remainRefresh();
			if (!TextUtils.isEmpty(userServerId)) {
				new Thread(new NetThread(6)).start();
			}
		}
	};

	/**
	 * 返回键 *
	 */
	@Override
	public void back(View v) {
		finishActivity();
	}

	/***
	 * 实现该方法，当点击屏幕时，关闭输入法
	 **/
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		// Returns the keyboard-hide result, or true when no view has focus.
		return view != null ? imm.hideSoftInputFromWindow(view.getWindowToken(), 0) : true;
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// Only user-info events are handled; cancel and error are posted through UIHandler to
		// handleMessage(Message).
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		if (action == Platform.ACTION_USER_INFOR) {
			// Only the platform name reaches the UI thread; the profile is read again from the
			// platform database there.
			login(platform.getName(), platform.getDb().getUserId(), res);
		}
		System.out.println(res);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		}
		t.printStackTrace();
	}

	/**
	 * Posts MSG_LOGIN with the platform name to handleMessage(Message) through UIHandler.
	 */
	private void login(String plat, String userId, HashMap<String, Object> userInfo) {
		Message msg = new Message();
		msg.what = MSG_LOGIN;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == MSG_LOGIN) {
			pdDialog = new ProgressDialog(this);
			pdDialog.setMessage("正在登录...");
			pdDialog.setCancelable(true);
			pdDialog.setIndeterminate(false);
			pdDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pdDialog.show();
			Platform weibo = ShareSDK.getPlatform(getApplicationContext(), SinaWeibo.NAME);
			// Nickname, user id, gender and icon come from the Weibo platform's stored data, not
			// from the callback map.
			nickname = weibo.getDb().get("nickname");
			weiboId = weibo.getDb().getUserId();
			sex = weibo.getDb().getUserGender();
			final String weiboIcon = weibo.getDb().getUserIcon();
			// Weibo gender "m" maps to "1"; every other value maps to "0".
			if (sex.equals("m")) {
				sex = "1";
			} else {
				sex = "0";
			}
			// Downloads the Weibo icon off the UI thread and posts it as MSG_USERID_FOUND, which
			// starts the Weibo server steps.
			new Thread() {
				public void run() {
					Bitmap bitmap = Util.getbitmap(weiboIcon);
					Message msg = new Message();
					msg.obj = bitmap;
					msg.what = MSG_USERID_FOUND;
					handler.sendMessage(msg);
				}
			}.start();
			// 授权成功后发送到服务器进行处理
		} else if (msg.what == MSG_AUTH_CANCEL) {// 取消授权

			Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
		} else if (msg.what == MSG_AUTH_ERROR) {// 授权失败

			Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		if (pdDialog != null) {
			pdDialog.dismiss();
			pdDialog = null;
		}
		ShareSDK.stopSDK(this);
		// Clears the static reference only if it still points to this instance.
		if (activity == this) {
			activity = null;
		}
		super.onDestroy();
	}

}
