// Stand-in for the Tencent QQ connect SDK (no registry serves it). There is no QQ client to sign in
// with: login and reAuth sign in the account that Java system properties name (tencent.qq.openid,
// default derived from the app id and package name) and answer, on the main looper, with the JSON
// the SDK gives: ret, openid, access_token (one per account and app id, the same at each sign-in
// while it is valid, as QQ's is), expires_in (what is left of it). UserInfo then reports that
// account's profile.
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
import java.util.HashMap;
import java.util.Map;

public class Tencent {

	private static final long EXPIRES_IN = 7776000L;
	/** QQ's side: appId/openid -> the token issued and when it expires (ms). */
	private static final Map<String, String> TOKENS = new HashMap<String, String>();
	private static final Map<String, Long> EXPIRES = new HashMap<String, Long>();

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
		final String account = appId + "/" + openId;
		final String accessToken;
		final long expiresIn;
		synchronized (TOKENS) {
			if (!TOKENS.containsKey(account) || System.currentTimeMillis() >= EXPIRES.get(account)) {
				TOKENS.put(account, md5(openId + ":" + System.nanoTime()));
				EXPIRES.put(account, System.currentTimeMillis() + EXPIRES_IN * 1000);
			}
			accessToken = TOKENS.get(account);
			expiresIn = (EXPIRES.get(account) - System.currentTimeMillis()) / 1000;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				QQAuth.setSession(appId, openId, accessToken, expiresIn);
				JSONObject values = new JSONObject();
				try {
					values.put("ret", 0);
					values.put(Constants.PARAM_OPEN_ID, openId);
					values.put(Constants.PARAM_ACCESS_TOKEN, accessToken);
					values.put(Constants.PARAM_EXPIRES_IN, String.valueOf(expiresIn));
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
