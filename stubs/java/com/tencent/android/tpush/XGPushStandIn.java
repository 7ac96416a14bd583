// Part of the stand-in for the Tencent XG push SDK (no registry serves it); not an SDK class. It
// defines the broadcasts the stand-in uses to reach the app's XGPushBaseReceiver subclasses (each
// receiver of the app's package that extends XGPushBaseReceiver gets an explicit broadcast), and
// lets a test deliver a pass-through message as the push server would.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class XGPushStandIn {

	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

	static final String EXTRA_FEEDBACK_TYPE = "feedback_type";
	static final String EXTRA_ERROR_CODE = "error_code";
	static final String EXTRA_TOKEN = "token";
	static final String EXTRA_TAG = "tag";
	static final String EXTRA_TITLE = "title";
	static final String EXTRA_CONTENT = "content";

	static final int FEEDBACK_REGISTER = 1;
	static final int FEEDBACK_UNREGISTER = 2;
	static final int FEEDBACK_SET_TAG = 3;
	static final int FEEDBACK_DELETE_TAG = 4;
	static final int FEEDBACK_CLICKED = 5;
	static final int FEEDBACK_SHOWED = 6;

	private XGPushStandIn() {
	}

	/** 如推送服务器下发一条透传消息：发给本应用的 XGPushBaseReceiver，即其 onTextMessage */
	public static void deliverTextMessage(Context context, String title, String content) {
		Intent intent = new Intent(ACTION_PUSH_MESSAGE);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_CONTENT, content);
		broadcast(context, intent);
	}

	/**
	 * Sends the intent to every receiver of the app that extends XGPushBaseReceiver, by class name;
	 * if the package lists none, as a broadcast limited to the package (the receiver's intent filter
	 * then has to name the action).
	 */
	static void broadcast(Context context, Intent intent) {
		String pkg = context.getPackageName();
		int sent = 0;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(pkg,
					PackageManager.GET_RECEIVERS);
			if (info.receivers != null) {
				for (ActivityInfo r : info.receivers) {
					if (isPushReceiver(context, r.name)) {
						context.sendBroadcast(new Intent(intent).setClassName(pkg, r.name));
						sent++;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// 按包名广播
		}
		if (sent == 0) {
			context.sendBroadcast(new Intent(intent).setPackage(pkg));
		}
	}

	private static boolean isPushReceiver(Context context, String className) {
		try {
			return XGPushBaseReceiver.class.isAssignableFrom(
					Class.forName(className, false, context.getClassLoader()));
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
}
