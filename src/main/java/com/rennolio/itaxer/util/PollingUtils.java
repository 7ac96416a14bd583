package com.rennolio.itaxer.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 功能：用AlarmManager定时启动Service（轮询）
 */
public class PollingUtils {

	private static final int FLAGS = PendingIntent.FLAG_UPDATE_CURRENT
			| PendingIntent.FLAG_IMMUTABLE;

	/**
	 * 开始轮询：立即启动一次Service，之后每隔seconds秒再启动一次
	 * @param context 上下文
	 * @param seconds 间隔（秒）
	 * @param cls 要启动的Service
	 * @param action Service的action
	 * @param intent 启动用的Intent（带参数）；为null时按cls和action新建
	 */
	public static void startPollingService(Context context, int seconds, Class<?> cls,
			String action, Intent intent) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (intent == null) {
			intent = new Intent(context, cls);
		}
		intent.setAction(action);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, FLAGS);
		long triggerAtTime = SystemClock.elapsedRealtime();
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME, triggerAtTime, seconds * 1000L,
				pendingIntent);
	}

	/**
	 * 停止轮询
	 */
	public static void stopPollingService(Context context, Class<?> cls, String action) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, FLAGS);
		manager.cancel(pendingIntent);
		pendingIntent.cancel();
	}

}
