/*
 * Lets the user edit their nickname and send it to the server. init pre-fills the field from the
 * "name" extra with the caret at the end. It also wires a focus listener and a text watcher that
 * together show the clear button only while the field is focused and non-empty. The complete
 * handler checks the input and connectivity, then queues a Volley POST whose listeners report the
 * outcome. On success the personal info screen's static instance must be set.
 */
package com.rennolio.itaxer.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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

/**
 * Edits the user's nickname. On success it updates the name on the personal info screen and the
 * stored "user_name".
 */
public class UserCenterChangeNameActivity extends BaseActivity{

	private EtaxApplication app ;
	private SharedPreferencesUtils spUtils = null; // 共享数据
	private ProgressDialog pdDialog;     //  dialog
	private TextView tv_Title ; //标题
	/**
	 * Filled from preferences on each press of complete rather than in init, so the token stored
	 * at that moment is sent.
	 */
	private String access_token ; //用户令牌
	private String user_id ; //用户服务器ID
	private EditText etName ;  // 姓名
	private ImageView iv_name_delete_btn ;  //姓名删除按钮
	private ImageView iv_complete ; // 完成按钮
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ucenter_change_name);
		init();
	}
	
	private void init(){
		app = (EtaxApplication) getApplication();
		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
		Intent intent = getIntent();
		tv_Title = (TextView) findViewById(R.id.tv_title);
		tv_Title.setText("昵称修改");
		etName = (EditText) findViewById(R.id.et_name);
		etName.requestFocus();	
		etName.setFocusable(true);  
		etName.setFocusableInTouchMode(true);
		etName.setText(intent.getStringExtra("name"));
		CharSequence text = etName.getText();
		// Moves the caret behind the pre-filled text; the instanceof check guards the cast that
		// Selection needs.
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
		iv_name_delete_btn = (ImageView) findViewById(R.id.iv_name_delete_btn);
		etName.setOnFocusChangeListener(new OnFocusChange());
		etName.addTextChangedListener(new TextWatcher_Enum());
		// The title bar's iv_register view is reused as the complete button.
		iv_complete = (ImageView) findViewById(R.id.iv_register);
		iv_complete.setVisibility(View.VISIBLE);
		iv_complete.setBackgroundResource(R.drawable.complete);
		
		
	}
	
	/**
	 * 删除按钮
	 * @param view
	 */
	public void deleteBtn(View view){
		// Clearing the text fires the watcher, which hides this button while the field has focus.
		etName.setText("");
	}
	
	/**
	 * 完成按钮
	 * @param view
	 */
	public void register(View view){
		access_token = spUtils.getString("userToken");
		user_id = spUtils.getString("userServerId");
		// Only an empty string is rejected. A name of spaces such as "  " has length 2 and is sent
		// as is.
		if (TextUtils.isEmpty(etName.getText().toString())){
			Util.toastDialog(this, "请填写姓名", R.drawable.error, Toast.LENGTH_SHORT);			
		}else{
			if (StringUtil.isConnect(getApplicationContext()) == true){
				// Dismissed by whichever listener runs when the request completes.
				pdDialog = UIHelper.showProgressMessageDialog(this, "正在修改，请稍后");
				Map<String, String> map = new HashMap<String, String>();
				map.put("access_token", access_token);
				map.put("user_id", user_id);
				map.put("user_name", etName.getText().toString());
				EtaxJsonRequest etaxJsonRequest = EtaxJsonRequest.postRequest(
						URLs.getURL(app.getDomain(),"/v2/Tax/update_username"), 
						requestSuccessListener(),requestErrorListener(), map);
				RequestManager.addRequest(etaxJsonRequest);
			}else{
				Util.toastDialog(this, "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
			}
			
			
		}
	}
	
	/**
	 * 请求成功的监听器
	 * @return 修改昵称请求成功的监听器
	 */
	private Response.Listener<JSONObject> requestSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				UIHelper.dissmissProgressDialog(pdDialog);
				// On code 0 the name is read from the field again at response time, so the text
				// shown then is what gets displayed and saved.
				if (jsonObj.optInt("code", -1) == 0) {
					// Requires the personal info screen to be running, since its static activity
					// field is dereferenced here.
					UserCenterPersonMessageActivity.activity.tv_Name.setText(etName.getText().toString());	
					spUtils.setValue("user_name", etName.getText().toString());
					Util.toastDialog(UserCenterChangeNameActivity.this, "修改成功", R.drawable.success, Toast.LENGTH_LONG);
					finishActivity();
				} else {
					// Any non-zero code, including a missing one read as -1, shows the failure
					// toast and keeps the screen open for another try.
					Util.toastDialog(UserCenterChangeNameActivity.this, "修改失败", R.drawable.error, Toast.LENGTH_LONG);
				}
			}
		};
	}
	
	/**
	 * 请求的错误监听器
	 * 
	 * @return
	 */
	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.d("ysyc map", "error");
				UIHelper.dissmissProgressDialog(pdDialog);
				// Failures only close the dialog and show the tip; the field keeps its text.
				UIHelper.noNetworkTip(getApplicationContext(), error);
			}
		};
	}
		
	// 监听触摸屏幕除输入法区域外后,隐藏输入法
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Returns whether the keyboard was actually hidden, and that becomes this touch event's
		// handled result. A focused view must exist, since getCurrentFocus is used directly.
		return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); // 强制隐藏键盘
	}
	
	
	@Override
	public void back(View v) {
		finish();
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_in);
	
	}
		
	
	/***
	 * 监听输入框view是否获得焦点
	 * 
	 */
	class OnFocusChange implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {	
			switch (v.getId()) {					
			case R.id.et_name:
				// Only gaining focus updates the button; losing focus leaves it as it was.
				if (hasFocus) {
					if (!TextUtils.isEmpty(etName.getText().toString())) {
						// ImageView设置为可见
						iv_name_delete_btn.setVisibility(View.VISIBLE);
					} else {
						// ImageView设置为不可见
						iv_name_delete_btn.setVisibility(View.GONE);
					}
				}
				break;
				
			default:
				break;	
			}			
		}
		
	}
	
	/**
	 * 监听输入框中的文字变化
	 * 
	 */
	class TextWatcher_Enum implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Edits update the button only while the field is focused. Example: typing "a" into an
			// empty focused field shows it, and deleting that character hides it again.
			if (etName.isFocused()) {
				if (!TextUtils.isEmpty(etName.getText().toString())) {
					// ImageView设置为可见
					iv_name_delete_btn.setVisibility(View.VISIBLE);
				} else {
					// ImageView设置为不可见
					iv_name_delete_btn.setVisibility(View.GONE);
				}
			}

		}

	}
	

}
