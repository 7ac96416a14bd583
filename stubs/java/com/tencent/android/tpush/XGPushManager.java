// Stand-in for the Tencent XG push SDK (no registry serves it). Registration needs no server here:
// the device token is derived from the package name and ANDROID_ID (SHA-1, 40 hex digits, stable
// per app and device). On the main looper the callback gets onSuccess(token, 0), and the app's
// XGPushBaseReceiver gets onRegisterResult(0, token) by broadcast.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.security.MessageDigest;

public class XGPushManager {

	public static void registerPush(Context context, final XGIOperateCallback callback) {
		final Context app = context.getApplicationContext() != null
				? context.getApplicationContext() : context;
		final String token = deriveToken(app);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess(token, 0);
				}
				Intent intent = new Intent(XGPushStandIn.ACTION_FEEDBACK);
				intent.putExtra(XGPushStandIn.EXTRA_FEEDBACK_TYPE, XGPushStandIn.FEEDBACK_REGISTER);
				intent.putExtra(XGPushStandIn.EXTRA_ERROR_CODE, 0);
				intent.putExtra(XGPushStandIn.EXTRA_TOKEN, token);
				XGPushStandIn.broadcast(app, intent);
			}
		});
	}

	private static String deriveToken(Context context) {
		String androidId = null;
		try {
			androidId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (RuntimeException e) {
			// 无法读取时只用包名
		}
		try {
			byte[] d = MessageDigest.getInstance("SHA-1").digest(
					(context.getPackageName() + "/" + androidId).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
