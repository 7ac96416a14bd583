/*
 * Shows a feedback form and, on submit, checks the text and connectivity, shows a blocking spinner
 * and posts the feedback through a Volley request queue with the stored token and user id. init
 * reads the token and server user id from shared preferences once, when the screen is created.
 * NetCommitThread builds the form map, adding a fixed province and an app name that ends in the
 * version from getCurrentVersion, then queues the POST. The success and error listeners both
 * dismiss the spinner and report the result with a toast dialog, and only a response code of 0
 * closes the screen.
 */
package com.rennolio.itaxer.activity;

import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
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
import com.rennolio.itaxer.net.CloundPlatformRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.StringUtil;
import com.rennolio.itaxer.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserCenterSetSuggestFeedbackActivity extends BaseActivity {

	/**
	 * 标题
	 */
	private TextView tv_Title;
	private EditText et_Suggest;
	private EtaxApplication app;
	private ProgressDialog pdDialog;
	private SharedPreferencesUtils spUtils;
	/**
	 * Read once in init and sent unchanged in every submission from this screen.
	 */
	private String access_token;
	private String user_id;
	private String curVersionName;//当前版本号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center_set_suggest_feedback);
		init();
	}

	public void init() {
		app = (EtaxApplication) getApplication();
		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
		access_token = spUtils.getString("userToken");
		user_id = spUtils.getString("userServerId");
		tv_Title = (TextView) findViewById(R.id.tv_title);
		tv_Title.setText(getString(R.string.user_center_set_suggestfeedback));
		et_Suggest = (EditText) findViewById(R.id.et_suggest);
	}
	
	/**
	 * 提交意见
	 */
	public void commitBtn(View view){
		// Only a completely empty field is rejected; text made of spaces passes the check and is
		// sent.
		if(TextUtils.isEmpty(et_Suggest.getText().toString())){
			Util.toastDialog(UserCenterSetSuggestFeedbackActivity.this, "请填写内容之后再提交", R.drawable.error, Toast.LENGTH_SHORT);
		}else{
			if (StringUtil.isConnect(getApplicationContext()) == true) {
				//弹出提交中... 	
				pdDialog = new ProgressDialog(this);
	            pdDialog.setMessage("正在提交...");
	            pdDialog.setCancelable(false);
	            pdDialog.setIndeterminate(false); 
	            pdDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	            pdDialog.show();
				// The thread only builds and queues the request; the outcome arrives later through
				// requestSuccessListener or requestErrorListener.
				new Thread(new NetCommitThread()).start();
			} else {
				Util.toastDialog(UserCenterSetSuggestFeedbackActivity.this, "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
			}
		}
	}
	/**
	 * 获得当前版本
	 */
	public String getCurrentVersion() {
	       try {
	           PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
	           curVersionName = info.versionName;

	       } catch (PackageManager.NameNotFoundException e) {
	           e.printStackTrace(System.err);
	       }

	       // If the package lookup fails, the method returns the field's earlier value, which is
	       // null if no lookup has succeeded yet.
	       return curVersionName;
	}

	class NetCommitThread extends Thread{
		Message msg = new Message();
		@Override
		public void run() {
			super.run();
			Map<String, String> map = new HashMap<String, String>();
			map.put("access_token", access_token);
			map.put("user_id", user_id);
			map.put("content", et_Suggest.getText().toString());
			map.put("province", "吉林省");
			// The app name joins a platform prefix, the localized app name and the version name
			// with no separators; for example, app name X and version 1.2 give "[Android]长春X1.2".
			map.put("app_name", "[Android]长春"+getResources().getString(R.string.app_name)+getCurrentVersion());
			CloundPlatformRequest request = CloundPlatformRequest.postRequest(
					"http://www.etax-demo.example/etax_admin/?app=api&mod=Tax&act=feed_back",
					requestSuccessListener(),
					requestErrorListener(),
					map);
			RequestManager.addRequest(request);
		}
		
	}
	
	private Response.Listener<JSONObject> requestSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				if (pdDialog != null){
					pdDialog.dismiss();
				}
				// A missing or non-integer code reads as -1 and so counts as a failure.
				int code = jsonObj.optInt("code", -1);
				if(code==0){
					Util.toastDialog(UserCenterSetSuggestFeedbackActivity.this, "反馈意见已发送成功，会尽快处理", R.drawable.success, Toast.LENGTH_SHORT);
					// The screen finishes with a slide transition only on success; on failure the
					// typed text stays on screen so the user can retry.
					finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_right_in);
				}else{
					toast("反馈意见发送失败，请重新发送");
					Util.toastDialog(UserCenterSetSuggestFeedbackActivity.this, "反馈意见发送失败，请重新发送", R.drawable.error, Toast.LENGTH_SHORT);
				}
			}
		};
	}

	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.d("ysyc map","error");
				if (pdDialog != null){
					pdDialog.dismiss();
				}
				Util.toastDialog(UserCenterSetSuggestFeedbackActivity.this, "反馈意见发送失败，请重新发送", R.drawable.error, Toast.LENGTH_SHORT);
			}
		};
	}
	@Override
	public void back(View v) {
		finishActivity();
	}

}
