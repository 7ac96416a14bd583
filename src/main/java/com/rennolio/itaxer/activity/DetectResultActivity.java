/*
 * Shows a photographed invoice and runs recognition on it through a fragment declared in the
 * layout. The image path comes from the file_path extra. The bitmap is decoded and shown, then the
 * same path is passed to the fragment's detectInvoice.
 */
package com.rennolio.itaxer.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.ui.HandWorkInputFragment;

public class DetectResultActivity extends FragmentActivity implements
		View.OnClickListener {

	private ImageView mInvoiceImage;
	private TextView mTitle;
	private ImageButton mBackBtn;

	private HandWorkInputFragment detectResultFragment;

	private String mPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detect_result);

		initView();
		mPath = getIntent().getStringExtra("file_path");
		showResult();
		// Runs after initView, which is what looks the fragment up.
		detectResultFragment.detectInvoice(mPath);

	}

	private void initView() {
		mInvoiceImage = (ImageView) findViewById(R.id.invoice_detect_img);
		// Found by its layout id, so it is available once setContentView has run.
		detectResultFragment = (HandWorkInputFragment) getSupportFragmentManager()
				.findFragmentById(R.id.invoice_input_validate);

		mBackBtn = (ImageButton) findViewById(R.id.btn_back);
		mTitle = (TextView) findViewById(R.id.tv_title);

		mTitle.setText("发票查验");
		mBackBtn.setOnClickListener(this);
	}

	private void showResult() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at half width and half height, a quarter of the pixels; for example, a 4000 by
		// 3000 photo loads as 2000 by 1500.
		options.inSampleSize = 2;
		// decodeFile returns null when the path cannot be decoded, which leaves the image view
		// empty.
		Bitmap bitmap = BitmapFactory.decodeFile(mPath, options);
		mInvoiceImage.setImageBitmap(bitmap);
	}

	@Override
	public void onClick(View v) {
		// The title bar button and the system back key both finish with the same slide animation.
		if (v.getId() == R.id.btn_back) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_in);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_in);
	}
}
