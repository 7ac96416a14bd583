/*
 * Drives a forgot-password screen in two server round trips: first it asks for a verification code
 * for the entered phone number, then it submits that number, the code and the MD5 hash of a new
 * password. Each button handler checks input and connectivity, shows the shared progress dialog
 * and starts a NetThread whose tag sets checkCodeFlag and queues the matching request. One success
 * listener reads that flag to choose between starting a 100-second countdown on the code button
 * and saving the hashed password and closing. The countdown runs on a Timer whose ticks reach the
 * views through the handler.
 */
package com.rennolio.itaxer.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.Md5Util;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.StringUtil;
import com.rennolio.itaxer.util.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/*
 * （忘记密码）重置登录密码
 */
public class UserCenterResetPasswordActivity extends BaseActivity {
	private ProgressDialog pdDialog;
	private EtaxApplication app;
	private TextView tv_Title;
	
	private String telephone;
	private String checkCode;
	private String newPassword;
	private String userToken;
	private EditText et_Telephone;
	private EditText et_CheckCode;	
	private EditText et_NewPassword;	
	private SharedPreferencesUtils spUtils;
	private TextView tv_CheckCode_timer;
	
    /**
     * Written by NetThread just before each request is queued and read by the shared success
     * listener to tell which request is answering; stays 0 until the first request.
     */
    private int checkCodeFlag = 0;	// 1:获取验证码		2：重置密码
    /**
     * A new Timer is made on each successful code request; it is cancelled when the countdown
     * reaches zero or when the activity is destroyed.
     */
    private Timer timer;
    
	private final String get_verification_codeUrl = "http://203.0.113.10:8585/Itaxer/v2/Tax/get_verification_code";
	private final String forget_passwordUrl = "http://203.0.113.10:8585/Itaxer/v2/Tax/forget_password";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password);
		init();
	}

	/**
	 * Binds the views, prefills the phone field from the phoneNum intent extra and loads the
	 * stored token that the reset request later sends as access_token.
	 */
	public void init(){
		app = (EtaxApplication) getApplication();
    	tv_Title = (TextView) findViewById(R.id.tv_title);
		tv_Title.setText(getString(R.string.user_center_reset_password_title));
		String phoneNum = this.getIntent().getStringExtra("phoneNum");
		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
		userToken = spUtils.getString("userToken");
		
		et_Telephone = (EditText)findViewById(R.id.user_center_telephone_number);
		et_CheckCode = (EditText)findViewById(R.id.user_center_check_code);
		et_NewPassword = (EditText)findViewById(R.id.user_center_new_password);
		tv_CheckCode_timer = (TextView)findViewById(R.id.user_center_get_check_code);
		et_Telephone.setText(phoneNum + "");
		
		tv_CheckCode_timer.setOnClickListener(new View.OnClickListener(){	
			@Override
			public void onClick(View v) {
				telephone = et_Telephone.getText().toString();
				if (TextUtils.isEmpty(telephone)){
					Util.toastDialog(UserCenterResetPasswordActivity.this, "请填写手机号", R.drawable.error, Toast.LENGTH_SHORT);
				} else if (!StringUtil.isMobileNO(telephone)){
					Util.toastDialog(UserCenterResetPasswordActivity.this, "您填写的手机格式不正确", R.drawable.error, Toast.LENGTH_SHORT);
				} else if (StringUtil.isMobileNO(telephone) && StringUtil.isConnect(getApplicationContext())){
					// The dialog is created once and reused; while it is showing, further clicks
					// do nothing, so this button cannot queue a second request until the first one
					// ends.
					if (pdDialog == null){
						pdDialog = new ProgressDialog(UserCenterResetPasswordActivity.this);
						pdDialog.setMessage("正在发送...");
						pdDialog.setCancelable(false);
						pdDialog.setIndeterminate(false);
						pdDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 处于不停的旋转状态
						pdDialog.show();
						new Thread(new NetThread(1)).start();
					} else if (!pdDialog.isShowing()){
						pdDialog.setMessage("正在发送...");
						pdDialog.show();
						new Thread(new NetThread(1)).start();
					}
				} else {
					Util.toastDialog(UserCenterResetPasswordActivity.this, "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
				}
			}
	    });
	}
	
	/*
	 * 重置密码
	 */
	public void resetPassword(View view){
		// Only emptiness is checked here; the phone format is not checked again before the reset
		// request.
		telephone = et_Telephone.getText().toString();
		checkCode = et_CheckCode.getText().toString();
		newPassword = et_NewPassword.getText().toString();
		
		if (TextUtils.isEmpty(telephone)){
			Util.toastDialog(UserCenterResetPasswordActivity.this, "请填写手机号", R.drawable.error, Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(checkCode)){
			Util.toastDialog(UserCenterResetPasswordActivity.this, "请填写验证码", R.drawable.error, Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(newPassword)){
			Util.toastDialog(UserCenterResetPasswordActivity.this, "请填写新密码", R.drawable.error, Toast.LENGTH_SHORT);
		} else if (StringUtil.isConnect(getApplicationContext())){
			if (pdDialog == null){
				pdDialog = new ProgressDialog(UserCenterResetPasswordActivity.this);
				pdDialog.setMessage("正在重置...");
				pdDialog.setCancelable(false);
				pdDialog.setIndeterminate(false);
				pdDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 处于不停的旋转状态
				pdDialog.show();
				new Thread(new NetThread(2)).start();
			} else if (!pdDialog.isShowing()){
				pdDialog.setMessage("正在重置...");
				pdDialog.show();
				new Thread(new NetThread(2)).start();
			}
		} else {
			Util.toastDialog(UserCenterResetPasswordActivity.this, "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
		}
	}
	
	
	private Response.Listener<JSONObject> requestSuccessListener() {		
		return new Response.Listener<JSONObject>() {			
			@Override
			public void onResponse(JSONObject jsonObj) {
				// A code of 0 means success; a reply with no code reads as -1 and ends up in the
				// final branch, which toasts the server's message.
				if (jsonObj.optInt("code", -1) == 0 && checkCodeFlag==1){
		    		tv_CheckCode_timer.setBackgroundResource(R.drawable.get_check_code_select);
					tv_CheckCode_timer.setEnabled(false);
					timer = new Timer();
					TimerTask timerTask = new TimerTask() {
						// Post-decrement means the first tick, sent at once, carries 100, and each
						// following second carries one less; the tick carrying 0, about 100
						// seconds in, reaches the handler's reset branch.
						int i = 100;
						@Override
						public void run() {
							Message msg = new Message();	
							msg.what = i--;
							handler.sendMessage(msg);
						}
					};
					timer.schedule(timerTask, 0, 1000);
				} else if (jsonObj.optInt("code", -1) == 0 && checkCodeFlag==2){
					// The same MD5 hash that NetThread sent as the password is stored locally
					// under userPassword.
					String md5password = Md5Util.getMD5Str(newPassword);
					spUtils.setValue("userPassword", md5password);
					finish();
		    		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_in);
		            Util.toastDialog(UserCenterResetPasswordActivity.this, "重置密码成功", R.drawable.success, Toast.LENGTH_SHORT);
				} else {
					Util.toastDialog(UserCenterResetPasswordActivity.this, jsonObj.optString("message"), R.drawable.error, Toast.LENGTH_SHORT);
				}
	            // Runs after every branch, including the one that finishes the activity, so the
	            // spinner never stays up after a reply.
	            if (pdDialog != null) 
        			pdDialog.dismiss();
			}
		};
	}
	
	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Logger.d("ysyc map", "error");
		        if (pdDialog != null) 
        			pdDialog.dismiss();
				Util.toastDialog(UserCenterResetPasswordActivity.this, "请求失败，请稍后重试", R.drawable.error, Toast.LENGTH_SHORT);
			}
		};
	}
	
	@Override
	public void back(View view){
		finishActivity();
	}
	
	@Override
	protected void onDestroy() {
		// Stopping the timer and dropping queued messages keeps any late tick from touching views
		// after destroy.
		if (timer != null)
			timer.cancel();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	Handler handler = new Handler() {	
		@Override
		public void handleMessage(Message msg) {
			// Values 1 to 100 are shown as the seconds left; any other value, such as the final 0,
			// re-enables the button and restores its look.
			if(msg.what>0 && msg.what<=100){				
				tv_CheckCode_timer.setText(msg.what + "");			
			} else { 
				tv_CheckCode_timer.setEnabled(true);
				tv_CheckCode_timer.setText("");
				tv_CheckCode_timer.setBackgroundResource(R.drawable.getcheck);
				// Stops further ticks, so the countdown ends after its first value outside 1 to
				// 100.
				timer.cancel();
			}
		}
	};
	
	/**
	 * run only builds the parameter map and queues the request; the reply comes later through the
	 * two listeners, and a tag other than 1 or 2 sends nothing.
	 */
	class NetThread extends Thread {
		private int tag = 0;
		
		public NetThread(int i){
			tag = i;
		}
		
		public void run() {
			super.run();
			
			if (tag == 1){	// 1:获取验证码
				// The flag has to be set before the request is queued so that the success listener
				// takes the countdown branch.
				checkCodeFlag = 1;
				Map<String, String> map = new HashMap<String, String>();
				map.put("phone_number", telephone);
				map.put("type", "2");
		        EtaxJsonRequest request = EtaxJsonRequest.postRequest(get_verification_codeUrl, requestSuccessListener(), requestErrorListener(), map);
				RequestManager.addRequest(request);
			} else if (tag == 2){	// 2：重置密码
				checkCodeFlag = 2;
				Map<String, String> map = new HashMap<String, String>();
				map.put("phone_number", telephone);
				map.put("virification_code", checkCode);
				// The password is hashed before it leaves the device, matching the value the
				// success branch stores.
				map.put("password", Md5Util.getMD5Str(newPassword));
				map.put("access_token", userToken);
		        EtaxJsonRequest request = EtaxJsonRequest.postRequest(forget_passwordUrl, requestSuccessListener(), requestErrorListener(), map);
				RequestManager.addRequest(request);
			}
		}
	}
}
