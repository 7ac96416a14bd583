/*
 * Feedback form. The commit click checks that the text is not empty and then posts the token, user
 * id and content to the feedback endpoint. On code 0 the response goes through the handler as what
 * -1, which shows the server message and finishes. Other codes show the message and keep the form
 * open, and network errors show a tip.
 */
package com.rennolio.itaxer.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.StringUtil;
import com.rennolio.itaxer.util.UIHelper;
import com.rennolio.itaxer.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SuggestFeekbackActivity extends BaseActivity{
	private SharedPreferencesUtils sp;//本地储存表
	private TextView tv_title;//标题
	private ImageView iv_commit;//提交
	private EditText et_suggest;//反馈内容
	private ProgressDialog pdDialog;
	
	/**
	 * Expects what -1 with the response JSONObject in obj.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message message) {
			if (message.what == -1) {
				JSONObject jsonObject = (JSONObject) message.obj;
				Util.toastDialog(SuggestFeekbackActivity.this, jsonObject.optString("message"), R.drawable.success, Toast.LENGTH_SHORT);
				finish();
			}
		}
	};	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_suggest);
		init();
	}	
	/**
	 * 初始化
	 */
	private void init(){
		// Preferences are read on every submit in netData, so the current credentials are always
		// sent.
		sp = SharedPreferencesUtils.getSharedPreferencesUtil(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_suggest = (EditText) findViewById(R.id.et_suggest);
		iv_commit = (ImageView) findViewById(R.id.iv_commit);
		iv_commit.setOnClickListener(new Click());
		tv_title.setText("意见反馈");
		// Tapping the text box only clears its hint; any other clicked view submits.
		et_suggest.setOnClickListener(new Click());
	}
	
	/**
	 * 网络数据
	 */
	private void netData(int requestCode,String text){
		if (StringUtil.isConnect(getApplicationContext())) {
			pdDialog = UIHelper.showProgressMessageDialog(this, text);
			String access_token = sp.getString("userToken");
			String user_id = sp.getString("userServerId");
			Map<String, String> map = new HashMap<String, String>();
			map.put("access_token", access_token);
			map.put("user_id", user_id);
			// The content is sent exactly as typed, so input made only of spaces passes the
			// emptiness check.
			map.put("content", et_suggest.getText().toString());
			EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(((EtaxApplication) getApplication()).getDomain(), "/v2/Tax/app/feed_back"),
					requestSuccessListener(),
					requestVerificationCodeErrorListener(), map);
			RequestManager.addRequest(request);
		} else {
			Util.toastDialog(SuggestFeekbackActivity.this, "请检查网络", R.drawable.error,
					Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * 请求成功回调
	 */
	private Response.Listener<JSONObject> requestSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				Message msg = new Message();
				UIHelper.dissmissProgressDialog(pdDialog);
				// A response without a code reads as -1 and takes the error toast path.
				if (jsonObj.optInt("code", -1) == 0) {
					msg.obj = jsonObj;
					msg.what = -1;
					handler.sendMessage(msg);
				} else {
					Util.toastDialog(SuggestFeekbackActivity.this, jsonObj.optString("message"), R.drawable.error,
							Toast.LENGTH_SHORT);
				}
			}
		};
	}	
	
	/**
	 * 请求失败回调
	 */
	private Response.ErrorListener requestVerificationCodeErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.d("ysyc map","error");
				UIHelper.dissmissProgressDialog(pdDialog);
				UIHelper.noNetworkTip(getApplicationContext(), error);
			}
		};
	}
	
	class Click implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.et_suggest){
				et_suggest.setHint("");
			}else{
				// Only zero-length text is rejected, with a toast asking for content.
				if(TextUtils.isEmpty(et_suggest.getText().toString())){
					Util.toastDialog(SuggestFeekbackActivity.this, "请填写反馈内容", R.drawable.error,
							Toast.LENGTH_SHORT);
				}else{
					netData(1,"正在加载");
				}
			}
		}
	}
}
