/*
 * Runs the first step of sign-up: the user enters a phone number, asks the server for a
 * verification code, and then enters that code. When the request succeeds, the code and phone
 * number from the reply are saved to shared preferences. A Timer then posts a falling number to
 * the main-thread Handler every second, which runs a countdown on the "get code" button.
 * register() checks the typed values against the saved ones before it opens the finish screen. The
 * static activity field points at the live instance and is cleared in onDestroy.
 */
package com.rennolio.itaxer.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.StringUtil;
import com.rennolio.itaxer.util.UIHelper;
import com.rennolio.itaxer.util.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class UserCenterRegisterActivity extends BaseActivity {
	
	/**
	 * Set in init() and cleared in onDestroy only while it still refers to this instance.
	 */
	public static UserCenterRegisterActivity activity = null;
	
	private TextView tv_Title;
	private EditText et_TelephoneNumber;
	private EditText et_checkCode;
	private TextView tv_CheckCode_timer;
	private String userTelephone;
	private String checkCode;
	private EtaxApplication app;
	private Timer timer;
	
	private final String get_verification_codeUrl = "http://203.0.113.10:8585/Itaxer/v2/Tax/get_verification_code";
	private String verification_code;
	private String phone_number;
	private ProgressDialog pdDialog;
	private SharedPreferencesUtils spUtils;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ucenter_register_checkcode);
		init();
	}
	

	public void init(){
		app = (EtaxApplication) getApplication();
		activity = this;
		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
		String phoneNum = getIntent().getStringExtra("phoneNum");
		
		tv_Title = (TextView) findViewById(R.id.tv_title);
		tv_Title.setText(getString(R.string.user_center_register_title));
		
		et_TelephoneNumber = (EditText) findViewById(R.id.user_center_telephone_number);
		// If the "phoneNum" extra is missing, concatenating null with "" gives the text "null",
		// and that text appears in the field.
		et_TelephoneNumber.setText(phoneNum+"");
		et_checkCode = (EditText) findViewById(R.id.user_center_register_checkcode);
		tv_CheckCode_timer = (TextView) findViewById(R.id.user_center_get_check_code);
		tv_CheckCode_timer.setOnClickListener(new Onclick());
		
	}
	
	/**注册**/
	public void register(View view){
		// The checks run in order: empty phone, bad format, empty code, then a match. Only the
		// first failure is shown.
		userTelephone = et_TelephoneNumber.getText().toString();
		checkCode = et_checkCode.getText().toString();
		if(TextUtils.isEmpty(userTelephone)){
			Util.toastDialog(this, "请填写手机号", R.drawable.error, Toast.LENGTH_SHORT);
		}else if(!StringUtil.isMobileNO(userTelephone)){
			Util.toastDialog(this, "您填写的手机格式不正确", R.drawable.error, Toast.LENGTH_SHORT);
		}else if(TextUtils.isEmpty(checkCode)){
			Util.toastDialog(this, "请填写验证码", R.drawable.error, Toast.LENGTH_SHORT);
		}else if (userTelephone.equals(spUtils.getString("register_phone")) && checkCode.equals(spUtils.getString("verification_code"))){
			Intent intent = new Intent(getApplicationContext(), UserCenterRegisterFinishActivity.class);
			intent.putExtra("userTelephone", userTelephone);
			intent.putExtra("checkCode", checkCode);
			startActivity(intent);
			intoActivity();
		}else{
			Util.toastDialog(this, "手机号与验证码不匹配", R.drawable.error, Toast.LENGTH_SHORT);
		}
		
	}
	
	/**
	 * 得到验证码返回的listener
	 * 
	 * @return
	 */
	private Response.Listener<JSONObject> requestSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				if(pdDialog != null){
					pdDialog.dismiss();
				}
				// The default of -1 sends a reply with no "code" field to the error branch.
				int code = jsonObj.optInt("code", -1);
				if (code == 0) {
					verification_code = jsonObj.optString("verification_code");
					phone_number = jsonObj.optString("phone_number");
					// Saved so that register() can compare against them later.
					spUtils.setValue("verification_code", verification_code);
					spUtils.setValue("register_phone", phone_number);
					timer = new Timer();
					TimerTask timerTask = new TimerTask() {
						// The first tick sends 100. Each later tick sends one less, so the button
						// reads "100s" down to "1s", and the tick that sends 0 makes the handler
						// re-enable the button.
						int i = 100;

						@Override
						public void run() {
							Message msg = new Message();
							msg.what = i--;
							handler.sendMessage(msg);
						}
					};
					// No delay, then one tick every 1000 ms on the Timer's own thread. UI changes
					// therefore go through the handler.
					timer.schedule(timerTask, 0, 1000);

				} else {
					String message = jsonObj.optString("message");
					Util.toastDialog(UserCenterRegisterActivity.this, message, R.drawable.error, Toast.LENGTH_SHORT);

					// Re-enables the button that onClick disabled before sending, so the user can
					// try again.
					tv_CheckCode_timer.setEnabled(true);
					tv_CheckCode_timer.setText("获取验证码");
					tv_CheckCode_timer.setBackgroundResource(R.drawable.get_checkcode);
				}
			}
		};
	}

	/**
	 * 请求错误
	 * 
	 * @return
	 */
	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.d("ysyc map", "error");
				if(pdDialog != null){
					pdDialog.dismiss();
				}
				UIHelper.noNetworkTip(getApplicationContext(), error);
				// Restores the button the same way as the non-zero-code branch.
				tv_CheckCode_timer.setEnabled(true);
				tv_CheckCode_timer.setText("获取验证码");
				tv_CheckCode_timer.setBackgroundResource(R.drawable.get_checkcode);
			}
		};
	}
	
	@Override
	public void back(View view) {
		finishActivity();
	}
	
	@Override
	protected void onDestroy() {
		// The timer is null until a code request has succeeded.
		if (timer != null) {
			timer.cancel();
		}
		// Drops countdown messages that are still queued, so the handler does not touch views
		// after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		// A newer instance may already have replaced the static reference, so it is only cleared
		// if it still points here.
		if (activity == this) {
			activity = null;
		}
		super.onDestroy();
	}
	
	class NetThread extends Thread {
		int tag = 0;

		public NetThread(int tag) {
			this.tag = tag;
		}

		@Override
		public void run() {
			super.run();
			// Only tag 1 does any work. It posts the typed phone number with type "1" and queues
			// the request, and Volley calls the two listeners when the reply or error arrives.
			if (tag == 1) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("phone_number", userTelephone);
				map.put("type", "1");
				EtaxJsonRequest request = EtaxJsonRequest.postRequest(get_verification_codeUrl, requestSuccessListener(), requestErrorListener(), map);
				RequestManager.addRequest(request);
			}
		} 
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View v = getCurrentFocus();
		if (null != v) {
			// Hides the soft keyboard on any touch outside a view that handles it. The return
			// value reports whether it was hidden.
			return imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		return true;
	}
	/**
	 * Built with the no-argument constructor on the thread that creates the activity, so
	 * handleMessage runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Values 1 to 100 update the label, and 0 ends the countdown.
			if (msg.what > 0 && msg.what <= 100) {
				// 对控件做 UI 操作
				tv_CheckCode_timer.setText("重新获取" + " " + msg.what + "s");
			} else {
				// 倒计时结束
				tv_CheckCode_timer.setEnabled(true);
				tv_CheckCode_timer.setText("获取验证码");
				tv_CheckCode_timer.setBackgroundResource(R.drawable.get_checkcode);

				// Stops the Timer after the 0 tick so that no further messages are sent.
				timer.cancel();
			}
		};
	};
	
	class Onclick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.user_center_get_check_code){
				userTelephone = et_TelephoneNumber.getText().toString();
				if(TextUtils.isEmpty(userTelephone)){
					Util.toastDialog(UserCenterRegisterActivity.this, "请填写手机号", R.drawable.error, Toast.LENGTH_SHORT);
				}else if(!StringUtil.isMobileNO(userTelephone)){
					Util.toastDialog(UserCenterRegisterActivity.this, "您填写的手机格式不正确", R.drawable.error, Toast.LENGTH_SHORT);
				}else if(StringUtil.isMobileNO(userTelephone) && StringUtil.isConnect(getApplicationContext())){
					tv_CheckCode_timer.setBackgroundResource(R.drawable.get_checkcode_select);
					// Disabled while the request is in flight, and the dialog cannot be cancelled.
					// The button is re-enabled when the request fails or when the countdown ends.
					tv_CheckCode_timer.setEnabled(false);
					pdDialog = new ProgressDialog(UserCenterRegisterActivity.this);
					pdDialog.setMessage("请稍后...");
					pdDialog.setCancelable(false);
					pdDialog.setIndeterminate(false);
					pdDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);	
					pdDialog.show();
					// The phone number was read into userTelephone just before this, and NetThread
					// sends that value.
					new Thread(new NetThread(1)).start();
				}else{
					Util.toastDialog(UserCenterRegisterActivity.this, "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
				}
			
			
			}
		}
	}
	
	


}
