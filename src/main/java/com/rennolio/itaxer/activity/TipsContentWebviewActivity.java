/*
 * Opens one tip article in a WebView, titled from the intent's HelperBean. The back key steps
 * through the page's history before it leaves the screen.
 */
package com.rennolio.itaxer.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.bean.HelperBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.URLs;

/**
 * 小贴士内容：extra "helperBean" 的标题和网页（url，站内相对地址接在域名后）
 */
public class TipsContentWebviewActivity extends BaseActivity {

	/**
	 * Kept as a field because onKeyDown needs it for history navigation.
	 */
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tips_content_webview);
		HelperBean helperBean = (HelperBean) getIntent().getSerializableExtra("helperBean");

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		webView = (WebView) findViewById(R.id.tips_content_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// Without the extra, the title stays empty and nothing is loaded.
		if (helperBean != null) {
			tvTitle.setText(helperBean.getTitle());
			String url = helperBean.getUrl();
			if (url != null && url.length() > 0) {
				if (!url.startsWith("http://") && !url.startsWith("https://")) {
					url = URLs.getURL(((EtaxApplication) getApplication()).getDomain(), url);
				}
				webView.loadUrl(url);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first goes to the previous page inside the WebView; only when there is no history
		// does the default handling close the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
