// Stand-in for ShareSDK (no registry serves it). The platforms it knows are those the app imports
// (Sina Weibo); each name has one Platform object per process.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

	private static final Map<String, Platform> PLATFORMS = new HashMap<String, Platform>();

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	/** 未知平台名返回 null */
	public static synchronized Platform getPlatform(Context context, String name) {
		Platform p = PLATFORMS.get(name);
		if (p == null && SinaWeibo.NAME.equals(name)) {
			p = new SinaWeibo(context.getApplicationContext() != null
					? context.getApplicationContext() : context);
			PLATFORMS.put(name, p);
		}
		return p;
	}

	public static Platform[] getPlatformList(Context context) {
		return new Platform[] { getPlatform(context, SinaWeibo.NAME) };
	}
}
