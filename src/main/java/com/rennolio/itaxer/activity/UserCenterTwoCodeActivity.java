/*
 * Shows a QR code screen whose two buttons either save a bundled QR image to storage or open a
 * one-key share dialog. onCreate initializes the share SDK, then initLogo writes the app icon as a
 * PNG into the app's storage directory, so that showShare can pass that file path to the dialog as
 * its image. saveTwoCode writes the bundled QR drawable as a JPEG to the same directory the first
 * time it runs and afterwards only reports where the file is.
 */
package com.rennolio.itaxer.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.share.OneKeyShareCallback;
import com.rennolio.itaxer.share.OnekeyShare;
import com.rennolio.itaxer.share.ShareContentCustomizeDemo;
import com.rennolio.itaxer.util.Contant;
import com.rennolio.itaxer.util.FileUtil;
import com.rennolio.itaxer.util.Util;

import java.io.File;
import java.io.FileOutputStream;

public class UserCenterTwoCodeActivity extends BaseActivity{
	
	private TextView tv_Title;
	private String logo;
	private String shareTwoCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center_twocode);
		//分享
		ShareSDK.initSDK(getApplicationContext());
		init();
		
		// This must run before any share, because showShare reads the logo path that this call
		// sets.
		initLogo();//分享用的缩略图
	}
	private void init(){
		tv_Title = (TextView) findViewById(R.id.tv_title);
		tv_Title.setText(getString(R.string.user_center_code));
	}
	
	/**
	 * 保存二维码到sd卡中
	 */
	public void saveSdcard(View view){
		saveTwoCode();
	}
	/**
	 * 分享二维码图片
	 */
	public void shareTwoCode(View view){
		showShare(false, null);
	}
	public void showShare(boolean silent, String platform) {
		OnekeyShare oks = new OnekeyShare();
		oks.setImagePath(logo);// 确保SDcard下面存在此张图片
		oks.setTitle("e税通,邀请您");
		oks.setText("Hi，我在使用“e税通”，快来体验移动办税的贴心服务吧!");
		oks.setUrl("http://etax-demo.example/app/jilin/changchun/download.html");

		// The silent and platform arguments are not read here; the dialog is always shown.
		oks.setSilent(false);

		// 去自定义不同平台的字段内容
		oks.setCallback(new OneKeyShareCallback(this));
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());

		oks.show(this);
	}
	public void initLogo() {
		String logoDir = Contant.ETAXER_PATH;
		FileUtil.createSaveDir(logoDir);
		logo = logoDir + "/" + "etax.png";
		File file = new File(logo);
		// An existing file is reused as it is, so the icon is written only once per storage
		// directory.
		if (!file.exists()) {
			try {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(),
						R.drawable.app_icon);
				FileOutputStream fos = new FileOutputStream(file);
				try {
					pic.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
				} finally {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// On any failure the partly written file is deleted, so the next run writes it
				// again instead of reusing it.
				file.delete();
			}
		}
	}
	public void saveTwoCode(){
		String TwoCodeDir = Contant.ETAXER_PATH;
		FileUtil.createSaveDir(TwoCodeDir);
		shareTwoCode = TwoCodeDir + "/" + "share_two_code.jpg";
		File file = new File(shareTwoCode);
		// An existing file is not rewritten; in that case the toast only reports that it is
		// already saved.
		if (!file.exists()) {
			try {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(),
						R.drawable.share_twocode);
				FileOutputStream fos = new FileOutputStream(file);
				try {
					pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
				} finally {
					fos.close();
				}
				Util.toastDialog(UserCenterTwoCodeActivity.this, "保存在：\nsdcard/changchun_etax/share_two_code.jpg", R.drawable.success, Toast.LENGTH_SHORT);
			} catch (Exception e) {
				e.printStackTrace();
				file.delete();
			}
		}else{
			Util.toastDialog(UserCenterTwoCodeActivity.this, "已保存在：\nsdcard/changchun_etax/share_two_code.jpg", R.drawable.success, Toast.LENGTH_SHORT);
		}
	}
	
	@Override
	public void back(View v) {
		finishActivity();
	}
}
