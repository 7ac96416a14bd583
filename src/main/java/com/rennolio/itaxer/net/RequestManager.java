/*
 * Holds the one Volley request queue the whole app shares.
 */
package com.rennolio.itaxer.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 功能：全局的Volley请求队列，EtaxApplication启动时init，之后各界面通过addRequest发送请求
 */
public class RequestManager {

	private static RequestQueue mRequestQueue;

	private RequestManager() {
	}

	/**
	 * 创建请求队列（在Application的onCreate中调用）
	 */
	public static void init(Context context) {
		// A repeated init stops the previous queue before replacing it. Requests still waiting in
		// that queue are not processed.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		// The application context is used when available, so the queue does not keep an Activity
		// alive.
		mRequestQueue = Volley.newRequestQueue(context.getApplicationContext() != null
				? context.getApplicationContext() : context);
	}

	/**
	 * 把请求加入队列
	 */
	public static void addRequest(Request<?> request) {
		if (mRequestQueue == null) {
			// Fails fast if a request is added before init has run.
			throw new IllegalStateException("RequestManager not initialized");
		}
		mRequestQueue.add(request);
	}

}
