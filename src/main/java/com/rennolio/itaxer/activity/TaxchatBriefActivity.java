/*
 * Shows a topic summary under a fixed title: the text from the content extra and an image loaded
 * from the url extra.
 */
package com.rennolio.itaxer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.util.BitmapUtil;

/*
 * 专题摘要Activity
 * 
 */
public class TaxchatBriefActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton mBackBtn;
	private TextView mTitle;
	private String title;
	private String content;
	private String url;

	private TextView taxchatContent;
	private ImageView taxchatImg;
	private DisplayImageOptions options;
	private EtaxApplication app;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taxchat_recommend_brief);

		// Views must be bound before initData writes to them, and app and options must also be set
		// before initData, which needs both.
		initView();
		app = (EtaxApplication) getApplication();

		// Images are cached in memory and on disk, stretched to the view's size and drawn with
		// rounded corners of radius 8. The default picture shows while an image loads or when the
		// URI is empty.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).decodingOptions(BitmapUtil.getOptions())
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageForEmptyUri(R.drawable.taxchat_recommend_default_load)
				.showStubImage(R.drawable.taxchat_recommend_default_load)
				.displayer(new RoundedBitmapDisplayer(8)).build();

		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		content = intent.getStringExtra("content");
		url = intent.getStringExtra("url");

		initData();
	}

	private void initView() {
		mBackBtn = (ImageButton) findViewById(R.id.btn_back);
		mTitle = (TextView) findViewById(R.id.tv_title);
		taxchatContent = (TextView) findViewById(R.id.taxchat_brief);
		taxchatImg = (ImageView) findViewById(R.id.taxchat_brief_img);
		mBackBtn.setOnClickListener(this);
	}

	private void initData() {

		mTitle.setText("专题摘要");
		taxchatContent.setText(content);
		// The url extra is a path that URLs.getURL joins onto the application's domain.
		imageLoader.displayImage(URLs.getURL(app.getDomain(), url),
				taxchatImg, options);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

}
