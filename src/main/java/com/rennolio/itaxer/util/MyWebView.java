package com.rennolio.itaxer.util;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 功能：正文显示用的WebView（在布局中使用）
 */
public class MyWebView extends WebView {

	public MyWebView(Context context) {
		super(context);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
