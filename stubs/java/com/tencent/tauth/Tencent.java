// Stand-in for the Tencent QQ connect SDK (no registry serves it). There is no QQ client to sign in
// with: login and reAuth sign in the account that Java system properties name (tencent.qq.openid,
// default derived from the app id and package name) and answer, on the main looper, with the JSON
// the SDK gives: ret, openid, access_token (new for each sign-in), expires_in. UserInfo then reports
// that account's profile.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.common.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;

public class Tencent {

	private static final long EXPIRES_IN = 7776000L;

	private final String appId;
	private final Context context;

	private Tencent(String appId, Context context) {
		this.appId = appId;
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		final IUiListener l = listener;
		final String openId = openId(appId, context);
		final String accessToken = md5(openId + ":" + System.nanoTime());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				QQAuth.setSession(appId, openId, accessToken, EXPIRES_IN);
				JSONObject values = new JSONObject();
				try {
					values.put("ret", 0);
					values.put(Constants.PARAM_OPEN_ID, openId);
					values.put(Constants.PARAM_ACCESS_TOKEN, accessToken);
					values.put(Constants.PARAM_EXPIRES_IN, String.valueOf(EXPIRES_IN));
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				if (l != null) {
					l.onComplete(values);
				}
			}
		});
		return 0;
	}

	public int reAuth(Activity activity, String scope, IUiListener listener) {
		return login(activity, scope, listener);
	}

	/** 登录账号的 openid：系统属性 tencent.qq.openid，否则由 appId 与包名导出 */
	public static String openId(String appId, Context context) {
		String configured = System.getProperty("tencent.qq.openid");
		if (configured != null && configured.trim().length() > 0) {
			return configured.trim();
		}
		return md5(appId + "/" + context.getPackageName());
	}

	private static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
