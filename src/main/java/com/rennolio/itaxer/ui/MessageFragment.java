/*
 * Shows a remote page in a WebView inside a fragment, configured by initView when the view is
 * created. Zoom is chosen from screen density, JavaScript is enabled, and a JavaScript interface
 * named webViewImageListener lets page scripts report image taps, which open an image activity
 * with that URL. A WebViewClient reloads a failed URL that has a fragment part without that part,
 * then steps back twice in history when the reload finishes. The static activity field holds the
 * most recently created instance.
 */
package com.rennolio.itaxer.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.connect.avatar.ImageActivity;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.WebViewImageDao;

@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class MessageFragment extends Fragment {

	private EtaxApplication app;
	private WebView webView_notifa;
	private WebSettings webSetting;
	private View viewAll;
	// Assigned in initView, so it refers to whichever instance last created its view.
	public static MessageFragment activity = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		viewAll = inflater.inflate(R.layout.shop, container, false);
		initView(viewAll);
		return viewAll;
	}

	public void initView(View view) {
		app = (EtaxApplication) this.getActivity().getApplication();
		activity = this;
		webView_notifa = (WebView) viewAll.findViewById(R.id.webView1);
		webSetting = webView_notifa.getSettings();
		/** 设置网页的显示比例 (解决不同手机上显示不全的问题) */
		int screenDensity = getResources().getDisplayMetrics().densityDpi;
		WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		// Densities not listed keep MEDIUM; LOW maps to CLOSE and HIGH, XHIGH and XXHIGH map to
		// FAR.
		switch (screenDensity) {
		case DisplayMetrics.DENSITY_LOW:
			zoomDensity = WebSettings.ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			zoomDensity = WebSettings.ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			zoomDensity = WebSettings.ZoomDensity.FAR;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			zoomDensity = WebSettings.ZoomDensity.FAR;
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			zoomDensity = WebSettings.ZoomDensity.FAR;
			break;
		}
		webView_notifa.getSettings().setDefaultZoom(zoomDensity);
		// 设置支持放大
		webSetting.setSupportZoom(true);
		// 支持JS
		webSetting.setJavaScriptEnabled(true);
		// 透明背景
		webView_notifa.setBackgroundColor(0);
		// 嵌入的URL地址
		webView_notifa
		.loadUrl("http://203.0.113.40:8585/Itaxer/yhsc.jsp");
		webView_notifa.setWebViewClient(new WebViewClient() {

			// Holds the fragment-stripped URL between a retry and its onPageFinished; it belongs
			// to this client instance only.
			private String reloadUrl = null;

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Clearing reloadUrl first makes the back steps happen once per retry, not on
				// every later load of the same URL.
				if (reloadUrl != null && reloadUrl.equals(url)) {
					reloadUrl = null;
					view.goBack();
					view.goBack();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Only failures whose URL contains '#' are retried, e.g. "page.jsp#x" reloads as
				// "page.jsp"; other errors get no handling here.
				if (failingUrl.contains("#")) {
					Log.d("webview", "failingurl = " + failingUrl);
					reloadUrl = failingUrl.split("#")[0];
					view.loadUrl(reloadUrl);
				}
			}

		});

		// Page scripts call this object under the name webViewImageListener; the
		// JavascriptInterface annotation is what exposes onImageClick to them on API 17 and later.
		webView_notifa.addJavascriptInterface(new WebViewImageDao() {

			@Override
			@android.webkit.JavascriptInterface
			public void onImageClick(String ImageUrl) {
				if (ImageUrl != null) {
					Logger.i("TAG", "webview图片被点击了，图片地址" + ImageUrl);
					// Taps on article_tips.png are ignored; any other image URL opens the image
					// activity.
					if (null != ImageUrl && ImageUrl.contains("article_tips.png")) {
						return;
					} else {
						Intent intent = new Intent(getActivity(),
								ImageActivity.class);
						intent.putExtra("url", ImageUrl);
						startActivity(intent);
					}
				}
			}
		}, "webViewImageListener");

		webView_notifa.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// Titles longer than 6 characters become their first 6 plus "...", e.g. a
				// 10-character title shows 6 characters and an ellipsis; the result only goes to
				// the superclass.
				title = title != null && title.length() > 6 ? title.substring(
						0, 6) + "..." : title;
				super.onReceivedTitle(view, title);
			}
		});

	}

}
