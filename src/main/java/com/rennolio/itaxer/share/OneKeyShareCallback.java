/*
 * ShareSDK listener that reports share results as long toasts on the activity passed in. Cancel
 * posts code 2, error posts 1, and completion posts 0 unless the platform is Email, which shows
 * nothing. The handler maps each code to its message text.
 */
package com.rennolio.itaxer.share;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

/**
 * 一键分享回调
 * 
 */
public class OneKeyShareCallback extends Activity implements
		PlatformActionListener {
	private Activity activity;

	public OneKeyShareCallback(Activity context) {
		this.activity = context;
	}

	@Override
	public void onCancel(Platform plat, int action) {
		System.out.println("" + action);
		handler.sendEmptyMessage(2);
	}

	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		Log.d(getClass().getSimpleName(), res.toString());
		if (!plat.getName().equalsIgnoreCase("Email")) {
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		t.printStackTrace();
		handler.sendEmptyMessage(1);
	}

	/**
	 * The no-argument Handler binds to the looper of the constructing thread, so the toasts run
	 * there even when share callbacks arrive on another thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				Toast.makeText(activity, "分享成功", Toast.LENGTH_LONG).show();
			} else if (msg.what ==1 ) {
				Toast.makeText(activity, "分享失败", Toast.LENGTH_LONG).show();
			} else if (msg.what == 2) {
				Toast.makeText(activity, "取消分享", Toast.LENGTH_LONG).show();
			}
		};
	};
}
