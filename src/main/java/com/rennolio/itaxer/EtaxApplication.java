/*
 * Starts the app's shared services when the process starts and holds a little process-wide state.
 * onCreate runs init, which registers a broadcast receiver, push registration, the map SDK and the
 * request manager, restores a saved domain and push binding, configures the image loader and
 * counts an open event. After that the static instance is published, along with a route line kept
 * between screens. checkSessionCookie saves the first segment of a Set-Cookie header and
 * addSessionCookie puts it back into outgoing headers; both rely on mSpUtil, which init assigns,
 * so they only work after onCreate.
 */
package com.rennolio.itaxer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.RouteLine;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.receiver.PushMessageReceiver;
import com.rennolio.itaxer.util.EtaxCountUtils;
import com.rennolio.itaxer.util.SharedPreferencesUtils;

import java.util.Map;

public class EtaxApplication extends FrontiaApplication {

	private MsgReceiver updateListViewReceiver;

	private RouteLine routeLine;
	
	private static final String COOKIE_KEY = "Cookie";
	private static final String SET_COOKIE_KEY = "Set-Cookie";

	private String domain;

	private SharedPreferencesUtils mSpUtil;

	private static final String SESSION_COOKIE = "sessionid";
	
	private static EtaxApplication instance;
	@Override
	public void onCreate() {
		super.onCreate();
		init();
		// Assigned after init, so getInstance returns null until init has finished.
		instance = this;
	}

	private void init() {
		updateListViewReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.qq.xgdemo.activity.UPDATE_LISTVIEW");
		registerReceiver(updateListViewReceiver,intentFilter);
		
        XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {
        	@Override
			public void onSuccess(Object data, int flag) {
				System.out.println("===");
			}
			@Override
			public void onFail(Object data, int errCode, String msg) {
				System.out.println("===");
			}
        });
             
        SDKInitializer.initialize(this.getApplicationContext());
        
		RequestManager.init(this);

		mSpUtil = SharedPreferencesUtils
				.getSharedPreferencesUtil(getApplicationContext());
		String domain2 = mSpUtil.getString("domain");
		// A stored domain replaces the field only when it is non-empty; otherwise domain stays
		// unset until setDomain is called.
		if (!TextUtils.isEmpty(domain2)) {
			this.domain = domain2;
		}
		
		String channelId = mSpUtil.getString("channelId");
		// The push binding is restored only when a channelId was saved earlier, together with its
		// stored appid and userId.
		if (!TextUtils.isEmpty(channelId)) {
			String userId = mSpUtil.getString("userId");
			String appid = mSpUtil.getString("appid");
			PushMessageReceiver.setPushBind(appid, userId, channelId);
		}
		
		// Three loader threads at priority 3 (NORM_PRIORITY 5 minus 2), a 1.5 MB weak memory
		// cache, and a 20 MB disk cache named by MD5.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCacheSize(1500000)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.discCacheSize(20000000).memoryCache(new WeakMemoryCache())
				.build();
		ImageLoader.getInstance().init(configuration);
		
		new EtaxCountUtils(getApplicationContext(), this).count("dakai");
	}

	public void setRouteLine(RouteLine routeLine) {
		this.routeLine = routeLine;
	}
	
	public RouteLine getRouteLine(){
		return routeLine;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public static EtaxApplication getInstance(){
		return instance;
	}
	
	/**
	 * Keeps only the text before the first ';', e.g. "sessionid=abc; Path=/" is stored as
	 * "sessionid=abc"; the key lookup is exact-case, an empty value is ignored and a null value
	 * throws NullPointerException.
	 */
	public final void checkSessionCookie(Map<String, String> headers) {
		if (headers.containsKey(SET_COOKIE_KEY)) {
			String cookie = headers.get(SET_COOKIE_KEY);

			if (cookie.length() > 0) {
				String[] splitCookie = cookie.split(";");
				cookie = splitCookie[0];
				mSpUtil.setValue(SESSION_COOKIE, cookie);
			}
		}
	}

	/**
	 * Puts the stored cookie in front of any existing Cookie header, e.g. "sessionid=abc" and
	 * "lang=en" become "sessionid=abc; lang=en"; with nothing stored the map is left alone, and a
	 * second call on the same map repeats the session entry.
	 */
	public final void addSessionCookie(Map<String, String> headers) {
		String sessionId = mSpUtil.getString(SESSION_COOKIE, "");

		if (sessionId.length() > 0) {
			StringBuilder builder = new StringBuilder();
			builder.append(sessionId);
			if (headers.containsKey(COOKIE_KEY)) {
				builder.append("; ");
				builder.append(headers.get(COOKIE_KEY));
			}
			headers.put(COOKIE_KEY, builder.toString());
		}

	}

	public String getDomain() {
		return domain;
	}
	
	public class MsgReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			
		}
	}

}
