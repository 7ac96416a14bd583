/*
 * Lets the user create or edit an invoice card (company name, taxpayer code, registered address,
 * phone, bank account and bank name) and posts it to the server. The caller passes an int "flag"
 * and may also pass a serialized CardBean; the bean pre-fills the fields and supplies card_id.
 * When flag is 1 the save endpoint is used, and any other value uses the update endpoint. Tapping
 * save runs the checks in onClick, which then calls CardSave or CardUpdate; both show a progress
 * dialog and share one pair of Volley listeners. A reply with code 0 goes through handler, which
 * sets a result by flag and finishes; any other reply or a network error dismisses the dialog,
 * shows a message and keeps the screen open.
 */
package com.rennolio.itaxer.activity;

import android.app.ProgressDialog;
import android.content.Intent;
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
import com.rennolio.itaxer.bean.CardBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.MyWatcher;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.UIHelper;
import com.rennolio.itaxer.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InvoiceCardManagerActivity extends BaseActivity implements View.OnClickListener{

	private TextView tv_title,tv_save;
	private EditText et_name,et_identity,et_address,et_phone,et_bank,et_bank_name;
	/**
	 * Dialog for the request in flight; each submit replaces it, and both listeners dismiss it.
	 */
	private ProgressDialog pdDialog;
	private EtaxApplication app;
	/**
	 * Read from shared preferences in init and sent with every request.
	 */
	private String access_token,user_id;
	private SharedPreferencesUtils spUtils;
	/**
	 * Set only when a CardBean arrives in the intent; CardUpdate sends it as card_id.
	 */
	private String card_id;
	private CardBean cardBean;
	/**
	 * Intent extra with default 0: 1 means a new card is saved, and any other value means an
	 * existing card is updated; it also chooses the result code.
	 */
	private int flag;
	/**
	 * Receives only successful replies from requestSuccessListener: the caller gets result 1 after
	 * a save and 2 after an update, then the server's message is toasted while the activity
	 * finishes.
	 */
	Handler handler = new Handler(){
		
		public void handleMessage(Message msg){
			JSONObject jsonObj = (JSONObject) msg.obj;
			if(flag==1){
				setResult(1);
				finishActivity();
			} else {
				setResult(2);
				finishActivity();
			}
			Util.toastDialog(InvoiceCardManagerActivity.this,jsonObj.optString("message"), R.drawable.success, Toast.LENGTH_SHORT);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invoice_card_manager);
		init();
	}

	/**
	 * Loads the token and user id before any request can be built, binds the views, then reads
	 * flag and the card from the intent.
	 */
	private void init(){
		app = (EtaxApplication) getApplication();
		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
		access_token = spUtils.getString("userToken");
		user_id = spUtils.getString("userServerId");
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_save = (TextView) findViewById(R.id.tv_save);
		et_name = (EditText) findViewById(R.id.et_name);
		et_identity = (EditText) findViewById(R.id.et_identity);
		et_address = (EditText) findViewById(R.id.et_address);
		et_phone =  (EditText) findViewById(R.id.et_phone);
		et_bank = (EditText) findViewById(R.id.et_bank);
		et_bank_name  = (EditText) findViewById(R.id.et_bank_name);
		
		tv_title.setText("管理");
		tv_save.setOnClickListener(this);
		
		Intent intent = getIntent();
		flag = intent.getIntExtra("flag", 0);
		// Null when no card is passed, e.g. when adding one; the fields then stay empty.
		cardBean = (CardBean) intent.getSerializableExtra("cardB");
		if(cardBean!=null){
			et_name.setText(cardBean.getCompany_name());
			et_identity.setText(cardBean.getTaxpayer_code());
			et_address.setText(cardBean.getRegister_address());
			et_phone.setText(cardBean.getPhone_number());
			et_bank.setText(cardBean.getAccount_bank());
			et_bank_name.setText(cardBean.getBank_name());
			card_id = cardBean.getCard_id();
		}
		// Added after the field is pre-filled, so the initial setText does not pass through
		// MyWatcher.
		et_bank.addTextChangedListener(new MyWatcher(et_bank));
	}

	/**
	 * Posts the six fields with token and user id to card_save; unlike CardUpdate, no card_id is
	 * sent.
	 */
	private void CardSave(){
		pdDialog = UIHelper.showProgressDialog(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("access_token", access_token);
		map.put("user_id", user_id);
		map.put("company_name", et_name.getText().toString());
		map.put("taxpayer_code",  et_identity.getText().toString());
		map.put("register_addr", et_address.getText().toString());
		map.put("phone_number", et_phone.getText().toString());
		map.put("account_bank", et_bank.getText().toString());
		map.put("bank_name", et_bank_name.getText().toString());
		EtaxJsonRequest request = EtaxJsonRequest.postRequest(
				URLs.getURL(app.getDomain(), "/v2/Tax/card/card_save"),
				requestSuccessListener(), requestErrorListener(), map);
		RequestManager.addRequest(request);
	}
	
	/**
	 * Same body as CardSave plus card_id, posted to card_update.
	 */
	private void CardUpdate(){
		pdDialog = UIHelper.showProgressDialog(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("access_token", access_token);
		map.put("user_id", user_id);
		map.put("card_id", card_id);
		map.put("company_name", et_name.getText().toString());
		map.put("taxpayer_code",  et_identity.getText().toString());
		map.put("register_addr", et_address.getText().toString());
		map.put("phone_number", et_phone.getText().toString());
		map.put("account_bank", et_bank.getText().toString());
		map.put("bank_name", et_bank_name.getText().toString());
		
		EtaxJsonRequest request = EtaxJsonRequest.postRequest(
				URLs.getURL(app.getDomain(), "/v2/Tax/card/card_update"),
				requestSuccessListener(), requestErrorListener(), map);
		RequestManager.addRequest(request);
	}
	
	private Response.Listener<JSONObject> requestSuccessListener(){
		return new Response.Listener<JSONObject>(){

			@Override
			public void onResponse(JSONObject jsonObj) {
				UIHelper.dissmissProgressDialog(pdDialog);
				// optInt falls back to -1, so a reply without a code counts as a failure and only
				// its message is shown.
				if(jsonObj.optInt("code", -1) == 0){
					// Success is handed to handler, which sets the result and finishes the
					// activity.
					Message msg = new Message();
					msg.obj = jsonObj;
					handler.sendMessage(msg);
				} else {
					Util.toastDialog(InvoiceCardManagerActivity.this,jsonObj.optString("message"), R.drawable.error, Toast.LENGTH_SHORT);
				}
			}
			
		};
	}
	
	/**
	 * Network or HTTP failure: the dialog is closed and UIHelper shows a tip built from the error,
	 * leaving the form open for another try.
	 */
	private Response.ErrorListener requestErrorListener(){
		return new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.d("ysyc map", "error");
				UIHelper.dissmissProgressDialog(pdDialog);
				UIHelper.noNetworkTip(getApplicationContext(), error);
			}
			
		};
	}
	
	/**
	 * Only tv_save is registered, so v is not checked. Name and taxpayer code are required, and
	 * the other four fields must be either all blank or all filled. Example: with address and
	 * phone filled but both bank fields blank, the all-blank test fails, the address and phone
	 * checks pass, and it stops at the bank account message.
	 */
	@Override
	public void onClick(View v) {
		if(TextUtils.isEmpty(et_name.getText().toString().trim())){
			Util.toastDialog(this, "公司名称不能为空!", R.drawable.error, Toast.LENGTH_SHORT);
		} else if(TextUtils.isEmpty(et_identity.getText().toString().trim())){
			Util.toastDialog(this, "纳税人识别号不能为空!", R.drawable.error, Toast.LENGTH_SHORT);
		} else if(TextUtils.isEmpty(et_address.getText().toString().trim()) && TextUtils.isEmpty(et_phone.getText().toString().trim())
				&& TextUtils.isEmpty(et_bank.getText().toString().trim()) && TextUtils.isEmpty(et_bank_name.getText().toString().trim())){
			//上传网上
			if(flag==1){  //保存
				CardSave();
			} else { //更新
				CardUpdate();
			}
		} else if(TextUtils.isEmpty(et_address.getText().toString().trim())){
			Util.toastDialog(this, "注册地址不能为空!", R.drawable.error, Toast.LENGTH_SHORT);
		} else if(TextUtils.isEmpty(et_phone.getText().toString().trim())){
			Util.toastDialog(this, "电话不能为空!", R.drawable.error, Toast.LENGTH_SHORT);
		} else if(TextUtils.isEmpty(et_bank.getText().toString().trim())){
			Util.toastDialog(this, "开户银行账号不能为空!", R.drawable.error, Toast.LENGTH_SHORT);
		} else if(TextUtils.isEmpty(et_bank_name.getText().toString().trim())){
			Util.toastDialog(this, "开户行名称不能为空!", R.drawable.error, Toast.LENGTH_SHORT);
		} else {
			//上传网上
			if(flag==1){  //保存
				CardSave();
			} else { //更新
				CardUpdate();
			}
		} 
	}
}
