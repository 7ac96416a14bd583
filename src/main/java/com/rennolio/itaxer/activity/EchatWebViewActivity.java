/*
 * Shows one answer page from the intent in a WebView that keeps link navigation inside itself. The
 * solved button reports the answer's id back to the caller.
 */
package com.rennolio.itaxer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.URLs;

/**
 * 小e在线的解答页面：显示 extra "url" 的网页；点“已解决”按钮时以 RESULT_OK 返回 extra "id"
 * （这条解答的文章 id），在线咨询页据此发送第 4 步。返回键不带结果关闭。
 */
public class EchatWebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.echat_webview);
		String url = getIntent().getStringExtra("url");
		// Declared final so the click listener below can return it; it is null if the caller
		// passed no id.
		final String id = getIntent().getStringExtra("id");

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("问题解答");
		WebView webView = (WebView) findViewById(R.id.echat_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		if (url != null && url.length() > 0) {
			// A path without a scheme is taken as relative to the app's domain and joined by
			// URLs.getURL. An empty or missing url leaves the page blank.
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = URLs.getURL(((EtaxApplication) getApplication()).getDomain(), url);
			}
			webView.loadUrl(url);
		}

		Button btnSolved = (Button) findViewById(R.id.echat_solved);
		btnSolved.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("id", id);
				// setResult must come before finishing so that the caller's result handler
				// receives RESULT_OK together with the id.
				setResult(RESULT_OK, data);
				finishActivity();
			}
		});
	}
}
