/*
 * Receives callbacks from the Tencent XG push SDK and turns them into log lines, stored binding
 * data and notifications. On a successful registration the device token becomes the channel id. It
 * is kept in the static pushBind alongside an empty appid and userId, all three are written to
 * shared preferences, and PushUtil marks the device as bound. On a text message the content is
 * parsed as JSON with type and content fields, and a notification is posted that opens
 * MainActivity when tapped. Because pushBind is static, getPushBind returns whatever the last
 * registration set, or null before any registration.
 */
package com.rennolio.itaxer.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.rennolio.itaxer.activity.MainActivity;
import com.rennolio.itaxer.bean.PushBindBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.util.PushUtil;
import com.rennolio.itaxer.util.SharedPreferencesUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends XGPushBaseReceiver{

	public static final String LogTag = "TPushReceiver";
	
	/**
	 * Shared by all receiver instances; it stays null until a successful registration calls
	 * setPushBind.
	 */
	private static PushBindBean pushBind;

	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult notifiShowedRlt) {
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		// A null context returns without logging anything.
		if (context == null) {
			return;
		}
		String text = "";
		// Zero is treated as success; any other code is appended to the failure text.
		if (errorCode == 0) {
			text = "反注册成功";
		} else {
			text = "反注册失败" + errorCode;
		}
		Log.d(LogTag, text);
	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
	}

	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
	}

	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) {
		// Either argument being null ends the callback with no log and nothing stored.
		if (context == null || message == null) {
			return;
		}
		
		String text = "";
		if (errorCode == 0) {
			text = message + "注册成功";
			
			String appid = "";
			String userId = "";
			// The registration token serves as the channel id, while appid and userId stay empty
			// strings.
			String channelId = message.getToken();
			
			pushBind = new PushBindBean();
			// Fills pushBind with the three values so getPushBind callers can read them.
			setPushBind(appid, userId, channelId);
			
			SharedPreferencesUtils mSpUtil = SharedPreferencesUtils.getSharedPreferencesUtil(context);
			mSpUtil.setValue("appid", appid);
			mSpUtil.setValue("userId", userId);
			mSpUtil.setValue("channelId", channelId);
			
			// Runs only on a zero error code, so a failed registration never marks the device as
			// bound.
			PushUtil.setBind(context, true);
		} else {
			text = message + "注册失败，错误码：" + errorCode;
			
		}
		Log.d(LogTag, text);
	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		String text = "收到消息:" + message.toString();
		
		String title = message.getTitle();
		String content = message.getContent();
		
		// If the content is not valid JSON, type stays 0 and messageContent stays null. If it is
		// valid JSON, optInt gives 0 for a missing type and optString gives an empty string for
		// missing content.
		int type = 0;
		String messageContent = null;
		try {
			JSONObject jsonObj = new JSONObject(content);
			type = jsonObj.optInt("type");
			messageContent = jsonObj.optString("content");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		
		Intent intentSend = new Intent(context,MainActivity.class);
		// Needed because the activity is started from a receiver context rather than from an
		// activity.
		intentSend.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		
		// Only type 0 messages carry the fromReceiverMessage extra into MainActivity.
		if(type==0){
			bundle.putBoolean("fromReceiverMessage", true);
		}
		
		intentSend.putExtras(bundle);
		NotificationManager mNotificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context);
		// A random request code gives each notification its own PendingIntent, so
		// FLAG_UPDATE_CURRENT does not overwrite the extras of earlier ones.
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				UUID.randomUUID().hashCode(), intentSend,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		mBuilder.setContentTitle(title)
				.setContentText(messageContent)
				.setContentIntent(pendingIntent)
				.setTicker(title)
				.setWhen(System.currentTimeMillis())
				// 添加等级
				.setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setAutoCancel(true) // 点击通知栏后，自动删除通知
				.setOngoing(false)
				// 设置声音，震动，呼吸灯提示
				.setDefaults(android.app.Notification.DEFAULT_ALL).setSmallIcon(R.drawable.app_icon);
		
		// The message type is the notification id. Two type 0 messages therefore leave a single
		// notification, because the second replaces the first while it is still shown.
		mNotificationManager.notify(type, mBuilder.build());
		
		Log.d(LogTag, text);
	}

	public static PushBindBean getPushBind() {
		return pushBind;
	}

	/**
	 * Always builds a fresh bean, replacing any earlier one.
	 */
	public static void setPushBind(String appid, String userId, String channelId) {
		pushBind = new PushBindBean();
		pushBind.setAppid(appid);
		pushBind.setChannelId(channelId);
		pushBind.setUserId(userId);
	}
}
