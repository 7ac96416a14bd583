// Stand-in for the Tencent XG push SDK (no registry serves it). The app's receiver extends this one;
// it turns the broadcasts that XGPushStandIn sends (actions and extras defined there) into the 7
// callbacks.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Dispatches each intent by its action: a push-message intent goes to onTextMessage, and a
 * feedback intent goes to the callback its feedback type selects. Any other action, or a missing
 * or unknown feedback type (read as 0), is dropped.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		String title = intent.getStringExtra(XGPushStandIn.EXTRA_TITLE);
		String content = intent.getStringExtra(XGPushStandIn.EXTRA_CONTENT);
		int errorCode = intent.getIntExtra(XGPushStandIn.EXTRA_ERROR_CODE, 0);
		String tag = intent.getStringExtra(XGPushStandIn.EXTRA_TAG);
		if (XGPushStandIn.ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
			onTextMessage(context, new XGPushTextMessage(title, content));
			return;
		}
		if (!XGPushStandIn.ACTION_FEEDBACK.equals(intent.getAction())) {
			return;
		}
		switch (intent.getIntExtra(XGPushStandIn.EXTRA_FEEDBACK_TYPE, 0)) {
		case XGPushStandIn.FEEDBACK_REGISTER:
			onRegisterResult(context, errorCode, new XGPushRegisterResult(
					intent.getStringExtra(XGPushStandIn.EXTRA_TOKEN)));
			break;
		case XGPushStandIn.FEEDBACK_UNREGISTER:
			onUnregisterResult(context, errorCode);
			break;
		case XGPushStandIn.FEEDBACK_SET_TAG:
			onSetTagResult(context, errorCode, tag);
			break;
		case XGPushStandIn.FEEDBACK_DELETE_TAG:
			onDeleteTagResult(context, errorCode, tag);
			break;
		case XGPushStandIn.FEEDBACK_CLICKED:
			onNotifactionClickedResult(context, new XGPushClickedResult(title, content));
			break;
		case XGPushStandIn.FEEDBACK_SHOWED:
			onNotifactionShowedResult(context, new XGPushShowedResult(title, content));
			break;
		default:
			break;
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt);
}
