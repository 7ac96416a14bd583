/*
 * Settings screen that offers rating, logout, sharing an invite, feedback and an update check,
 * with every click going through one Click listener that picks the action by view id. Logout posts
 * the stored token and user id to the logout endpoint. Whether the server answers code 0 (through
 * the handler), any other code, or a network error, the local session ends: preferences are
 * cleared, head image files are deleted, the wallet fragment is refreshed if present, and the
 * screen finishes. Only the offline check skips that cleanup. initLogo must run before sharing,
 * because the share image path comes from it.
 */
package com.rennolio.itaxer.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.share.OneKeyShareCallback;
import com.rennolio.itaxer.share.OnekeyShare;
import com.rennolio.itaxer.share.ShareContentCustomizeDemo;
import com.rennolio.itaxer.ui.WalletFragment;
import com.rennolio.itaxer.util.Contant;
import com.rennolio.itaxer.util.FileUtil;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.StringUtil;
import com.rennolio.itaxer.util.UIHelper;
import com.rennolio.itaxer.util.UpdateManager;
import com.rennolio.itaxer.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SetActivity extends BaseActivity {
	private ImageView iv_set_banner;//去评分
	private TextView iv_exit_login;//退出登录
	private RelativeLayout relative1;//推荐好友
	private RelativeLayout relative2;//意见反馈
	private RelativeLayout relative3;//检查更新	
	private TextView tv_title;//标题
	private SharedPreferencesUtils sp;//本地储存表
	private Dialog mDialog;//对话框
	private String access_token;
	private String user_id;
	/**
	 * Starts at 0 and is set to 1 only by the logout click; the handler and the error listener
	 * check it to decide whether to clear the session.
	 */
	private int requestCode = 0;
	private ProgressDialog pdDialog;
	private PopupWindow remain_mPopupWindow;
	
	/**
	 * Path of the share image; stays null until initLogo has run.
	 */
	private String logo = null;
	public String Url;
	public OnekeyShare oks = null;
	/**
	 * Set to the running instance in init.
	 */
	public static SetActivity activity = null;
	private IWXAPI wxApi;
	
	/**
	 * Reacts only to what == 0 while requestCode is 1, which is the logout success path routed
	 * from requestSuccessListener.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message message) {
			if (message.what == 0) {
				if(requestCode ==  1){
					Util.toastDialog(SetActivity.this, "退出成功", R.drawable.success, Toast.LENGTH_SHORT);
					sp.clear();
					if(WalletFragment.activity != null)
						WalletFragment.activity.refresh();
					FileUtil.deleteAllFiles(new File(Contant.HEAD_IMAGE_PATH));
					finish();
				}
			}
		}
	};	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set);
		
		// Runs before init so that the share image file exists before any share click.
		initLogo();
		init();
	}
	/**
	 * 初始化
	 */
	private void init(){
		activity = this;
		sp = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
		// Credentials are read once here, so logout sends whatever was stored when this screen
		// opened.
		access_token = sp.getString("userToken");
		user_id = sp.getString("userServerId");
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_set_banner = (ImageView) findViewById(R.id.iv_set_banner);
		iv_exit_login = (TextView) findViewById(R.id.iv_exit_login);
		relative1 = (RelativeLayout) findViewById(R.id.relative1);
		relative2 = (RelativeLayout) findViewById(R.id.relative2);
		relative3 = (RelativeLayout) findViewById(R.id.relative3);
		
		tv_title.setText("设置");
		
		iv_set_banner.setOnClickListener(new Click());
		iv_exit_login.setOnClickListener(new Click());
		relative1.setOnClickListener(new Click());
		relative2.setOnClickListener(new Click());
		relative3.setOnClickListener(new Click());
		
		// The logout button is hidden when the login flag is false or missing.
		if(!sp.getBoolean("login",false))
			iv_exit_login.setVisibility(View.GONE);
	}
	
	/**
	 * 分享用图片：不存在时把应用图标写入文件
	 */
	public void initLogo() {
		// The file is written only when it does not exist yet, so a later run reuses it; on any
		// exception the trace is printed and logo still points at the path.
		String logoDir =  Contant.INVOICE_PATH;
		FileUtil.createSaveDir(logoDir);
		logo =logoDir + "/invoice.png";
		File file = new File(logo);
		if (!file.exists()) {
			try {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
				FileOutputStream fos = new FileOutputStream(file);
				// PNG is lossless, so the quality value 100 has no effect on the output.
				pic.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void showShare(boolean silent, String platform) {
		// The SDK is initialised on each share click and stopped in onDestroy; each click also
		// builds a new share object, which is stored in oks.
		ShareSDK.initSDK(this);
		oks = new OnekeyShare();
		oks.setTitle("票查查");
		oks.setImagePath(logo);
		oks.setText("查询发票，获积分，抽大奖，还有专属票夹，管理发票随心所欲！");
		oks.setUrl("http://www.download-site.example/app/wxdownload1.html");
		oks.setSilent(silent);
		oks.setCallback(new OneKeyShareCallback(SetActivity.this));
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		oks.show(getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the initSDK call made by showShare.
		ShareSDK.stopSDK(getApplicationContext());
	}

	/**
	 * Code 1 posts the logout request behind a progress dialog, and code 2 runs the update check;
	 * any other code does nothing. When offline only a toast appears, so the user stays logged in.
	 */
	private void netData(int requestCode, String text) {
		if (StringUtil.isConnect(getApplicationContext())) {
			if(requestCode == 1){
				Map<String, String> map = new HashMap<String, String>();
				pdDialog = UIHelper.showProgressMessageDialog(this, text);
				map.put("access_token", access_token);
				map.put("user_id", user_id);
				RequestManager.addRequest(EtaxJsonRequest.postRequest(URLs.getURL(((EtaxApplication) getApplication()).getDomain(), "/v2/Tax/logout"), requestSuccessListener(),
						requestErrorListener(), map));
			}else if(requestCode == 2){
				UpdateManager.getInstance().checkAppUpdate(SetActivity.this, true);
			}
		} else {
			Util.toastDialog(SetActivity.this, "请检查网络", R.drawable.error,
					Toast.LENGTH_SHORT);
		}
	}

	private Response.Listener<JSONObject> requestSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				Message msg = new Message();
				UIHelper.dissmissProgressDialog(pdDialog);
				// A missing code reads as -1 and takes the else branch, which ends the session
				// directly; code 0 ends it through the handler instead.
				if (jsonObj.optInt("code", -1) == 0) {
					msg.what = 0;
					handler.sendMessage(msg);
				}else {
					Util.toastDialog(SetActivity.this, "退出成功", R.drawable.success, Toast.LENGTH_SHORT);
					FileUtil.deleteAllFiles(new File(Contant.HEAD_IMAGE_PATH));
					
					sp.clear();
					
					if(WalletFragment.activity != null)
						WalletFragment.activity.refresh();
					finish();
				}
			}
		};
	}

	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.d("ysyc map","error");
				UIHelper.dissmissProgressDialog(pdDialog);
				// During logout a failed request still clears the local session; in other cases it
				// only shows the network tip.
				if(requestCode ==  1){
					Util.toastDialog(SetActivity.this, "退出成功", R.drawable.success, Toast.LENGTH_SHORT);
					sp.clear();
					if(WalletFragment.activity != null)
						WalletFragment.activity.refresh();
					FileUtil.deleteAllFiles(new File(Contant.HEAD_IMAGE_PATH));
					finish();
				}else				
					UIHelper.noNetworkTip(getApplicationContext(), error);
			}
		};
	}
	
	/**
	 * Full-screen, half-transparent popup that outside touches do not close. Its two buttons share
	 * the Click listener, which dismisses the popup and nulls the field.
	 */
	private void LoginPopuptWindow() {
		View loginPopuptWindow = LayoutInflater.from(this).inflate(R.layout.remain_login_pop, null);	
		remain_mPopupWindow = new PopupWindow(loginPopuptWindow,
				ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.FILL_PARENT, true);
		remain_mPopupWindow.setOutsideTouchable(false);
		remain_mPopupWindow.setFocusable(true);								
		
		loginPopuptWindow.setFocusableInTouchMode(true);
		ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.half_transparent));  // 实例化一个ColorDrawable颜色为半透明
		remain_mPopupWindow.setBackgroundDrawable(dw);
		
		ImageView iv_sure = (ImageView) loginPopuptWindow.findViewById(R.id.iv_sure);
		ImageView iv_cancel = (ImageView) loginPopuptWindow.findViewById(R.id.iv_cancel);
		
		iv_sure.setOnClickListener(new Click());
		iv_cancel.setOnClickListener(new Click());
		remain_mPopupWindow.showAtLocation(loginPopuptWindow, Gravity.CENTER, 0, 0);
	}
	
	/*********************监听事件******************************/	
	class Click implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			//评分
			if(v.getId() == R.id.iv_set_banner){
				Uri uri = Uri.parse("market://details?id=org.breezesoft.techolite");		
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}else if(v.getId() == R.id.iv_exit_login){
				//退出登录
				requestCode = 1;
				netData(requestCode, "正在退出");
			}else if(v.getId() == R.id.relative1){
				//推荐好友
				showShare(false, null);
			}else if(v.getId() == R.id.relative2){
				//意见反馈			
				if(sp.getBoolean("login",false)){
					Intent intent = new Intent(getApplicationContext(),SuggestFeekbackActivity.class);
					startActivity(intent);
				}else{
					LoginPopuptWindow();
				}
			}else if(v.getId() == R.id.relative3){
				//检查更新
				UpdateManager.getInstance().checkAppUpdate(SetActivity.this, true);
			}else if(v.getId() == R.id.iv_sure){
				//确认登录
				remain_mPopupWindow.dismiss();
				// Cleared after dismissal so a later feedback click builds a fresh popup.
				remain_mPopupWindow = null;										
				Intent intent = new Intent(SetActivity.this, UserCenterLoginActivity.class);
				startActivity(intent);
			}else if(v.getId() == R.id.iv_cancel){
				//取消登录
				remain_mPopupWindow.dismiss();
				remain_mPopupWindow = null;	
			}
		}
	}
}
