package com.rennolio.itaxer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.IOException;
import java.io.InputStream;

/**
 * 功能：带图标的提示框、简单提示、网络图片及微信检测
 */
public class Util {

	private static Toast mToast;

	private static Handler mMainHandler;

	/**
	 * 带图标的Toast提示
	 * @param context 上下文
	 * @param msg 提示内容
	 * @param icon 图标资源id
	 * @param duration Toast.LENGTH_SHORT(0)或Toast.LENGTH_LONG(1)
	 */
	public static void toastDialog(final Context context, final String msg, final int icon,
			final int duration) {
		if (context == null) {
			return;
		}
		runOnMain(new Runnable() {
			@Override
			public void run() {
				Context ctx = context.getApplicationContext() != null ? context
						.getApplicationContext() : context;
				float density = ctx.getResources().getDisplayMetrics().density;
				int padding = (int) (15 * density);

				LinearLayout layout = new LinearLayout(ctx);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setGravity(Gravity.CENTER);
				layout.setPadding(padding, padding, padding, padding);
				GradientDrawable bg = new GradientDrawable();
				bg.setColor(Color.argb(0xCC, 0, 0, 0));
				bg.setCornerRadius(8 * density);
				layout.setBackgroundDrawable(bg);

				if (icon != 0) {
					ImageView iv = new ImageView(ctx);
					iv.setImageResource(icon);
					layout.addView(iv, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
				}
				TextView tv = new TextView(ctx);
				tv.setText(msg == null ? "" : msg);
				tv.setTextColor(Color.WHITE);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				tv.setGravity(Gravity.CENTER);
				tv.setPadding(0, (int) (8 * density), 0, 0);
				layout.addView(tv, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));

				cancelToast();
				Toast toast = new Toast(ctx);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.setDuration(duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG
						: Toast.LENGTH_SHORT);
				toast.setView(layout);
				mToast = toast;
				toast.show();
			}
		});
	}

	/**
	 * 普通文字提示
	 */
	public static void toastMessage(final Context context, final String msg) {
		if (context == null) {
			return;
		}
		runOnMain(new Runnable() {
			@Override
			public void run() {
				cancelToast();
				mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
				mToast.show();
			}
		});
	}

	/**
	 * 关闭当前的提示
	 */
	public static void dismissDialog() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				cancelToast();
			}
		});
	}

	/**
	 * 下载网络图片（需在子线程调用），失败返回null
	 */
	public static Bitmap getbitmap(String imageUri) {
		if (TextUtils.isEmpty(imageUri)) {
			return null;
		}
		InputStream is = HttpImage.HandlerData(imageUri);
		if (is == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 微信是否已安装并支持当前的API
	 */
	public static boolean isWXAppInstalledAndSupported(Context context, IWXAPI api) {
		if (api == null) {
			return false;
		}
		return api.isWXAppInstalled() && api.isWXAppSupportAPI();
	}

	private static void cancelToast() {
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
	}

	private static void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
			return;
		}
		synchronized (Util.class) {
			if (mMainHandler == null) {
				mMainHandler = new Handler(Looper.getMainLooper());
			}
		}
		mMainHandler.post(r);
	}

}
