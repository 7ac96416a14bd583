/*
 * Shows a remote image whose URL comes in the "image" extra. A spinner opens while a worker thread
 * downloads the image into the field d. The worker then posts 1 on success or 0 on failure to the
 * main-thread handler. The handler either sets the bitmap or shows a toast and finishes.
 */
package com.rennolio.itaxer.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.rennolio.itaxer.changchun.R;

import java.io.InputStream;
import java.net.URL;

/*
 * 显示网络图片
 */
public class ShowWebImageActivity extends BaseActivity{
	
	private ProgressDialog pdDialog;
	private String imagePath = null;
	private ImageView imageView = null;
	
	/**
	 * Written by the worker thread and read by the handler; null until a download succeeds.
	 */
	private Drawable d = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_web_imageview);
		
		imagePath = getIntent().getStringExtra("image");
		 
		imageView = (ImageView) findViewById(R.id.iv_webview);
		pdDialog = new ProgressDialog(this);
		pdDialog.setMessage("正在加载...");
		// Cancelling closes only the dialog; the download keeps running.
		pdDialog.setCancelable(true);
		pdDialog.setIndeterminate(false);
		pdDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pdDialog.show();
		
		// The run method executes on the new thread that wraps NetImageThread.
		new Thread(new NetImageThread()).start();
		
	}
	
	/**
	 * The URL content is cast to a stream and decoded into d. Any exception is printed and the
	 * current value of d is returned.
	 */
	public Drawable loadImageFromUrl(String url) {
		try {
			URL m = new URL(url);
			InputStream is = (InputStream) m.getContent();
			try {
				d = Drawable.createFromStream(is, "src");
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return d;
	}

	/**
	 * 加载网络数据
	 */
	class NetImageThread extends Thread {
		Message msg = new Message();
		@Override
		public void run() {		
			Drawable d = loadImageFromUrl(imagePath);
			if(d != null){
				msg.what = 1;
			}else{
				msg.what = 0;
			}
			handler.sendMessage(msg);
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				pdDialog.dismiss();
				// Reads the field d, which the worker thread has already filled.
				imageView.setImageBitmap(((BitmapDrawable)d).getBitmap());
			}else{
				pdDialog.dismiss();
				toast("加载失败！！！");
				finish();
			}
		}
	};

}
