/*
 * Lets the user pick one of three options for an award and confirm the choice. Tapping an option
 * view highlights it and stores its code in type. The confirm view posts the award id, the stored
 * user token and id, and type to get_reward. On code 0 the handler marks the award at the passed
 * position as used in MyAwardActivity's list, refreshes that adapter, sends a second post with the
 * stored channel id, and closes the screen. requestFlag is set before each post so the handler can
 * tell the two replies apart.
 */
package com.rennolio.itaxer.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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

public class SureMessageActivity extends BaseActivity {
	private TextView tv_mobile, tv_unicom, tv_telecom, tv_title,iv_sure;
	private EtaxApplication app;
	private SharedPreferencesUtils sp;
	private String reward_id;
	/**
	 * Defaults to 1, so confirming without tapping an option posts type 1.
	 */
	private String type="1";// 1 移动 2 联通 3 电信
	/**
	 * Holds the mode of the last post: 1 for the award claim, 2 for the follow-up device-token
	 * post.
	 */
	private int requestFlag=0;
	/**
	 * Index of the award in MyAwardActivity's list; the handler marks that entry as used.
	 */
	private int position;
	private ProgressDialog pdDialog;
	private final String mess_send_localUrl="http://203.0.113.10:8585/Itaxer/v2/Tax/mess_send_local";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sure_message);
		init();
	}
	private void init() {
		app=(EtaxApplication) getApplication();
		sp=SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
		Intent in=getIntent();
		reward_id=in.getStringExtra("reward_id");
		// Integer.parseInt throws NumberFormatException if the position extra is missing or not a
		// decimal string, so the launching screen must pass it as text.
		position=Integer.parseInt(in.getStringExtra("position"));
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_mobile=(TextView) findViewById(R.id.tv_mobile);
		tv_unicom=(TextView) findViewById(R.id.tv_unicom);
		tv_telecom=(TextView) findViewById(R.id.tv_telecom);
		iv_sure=(TextView) findViewById(R.id.iv_sure);
		tv_title.setText("确认信息");
		tv_mobile.setOnClickListener(new Click());
		tv_unicom.setOnClickListener(new Click());
		tv_telecom.setOnClickListener(new Click());
		iv_sure.setOnClickListener(new Click());
	}
	//请求数据 
	private void netData(int i,String msg) {
		if (StringUtil.isConnect(getApplicationContext())) {
			// Stored before the request is queued; each later call overwrites it.
			requestFlag=i;
			// Mode 2 sends the stored channel id as deviceToken, with fixed deviceType 2 and
			// messType 1, and opens no progress dialog.
			if(i==2){
				String deviceToken=sp.getString("channelId");
				Map<String, String> map = new HashMap<String, String>();
				map.put("deviceType"	, "2");
				map.put("messType"	, "1");
				map.put("deviceToken",deviceToken);
				RequestManager.addRequest(EtaxJsonRequest.postRequest(mess_send_localUrl, requestSuccessListener(), requestErrorListener(),
						map));
			}else{
			// The dialog shows msg and is dismissed by whichever listener answers.
			pdDialog = UIHelper.showProgressMessageDialog(this, msg);
			String access_token = sp.getString("userToken");
			String user_id = sp.getString("userServerId");
			Map<String, String> map = new HashMap<String, String>();
			map.put("access_token", access_token);
			map.put("user_id", user_id);
			map.put("reward_id",reward_id);
			map.put("type",type);
			RequestManager.addRequest(EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(),"/v2/Tax/get_reward"),
					requestSuccessListener(), requestErrorListener(), map));}
		} else {
			Util.toastDialog(this, "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
		}
	}
	// 请求后返回数据处理
	private Response.Listener<JSONObject> requestSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				Message msg=new Message();
				UIHelper.dissmissProgressDialog(pdDialog);
				// A missing code reads as -1 and falls through to the last branch, which toasts
				// the server's message field.
				if (jsonObj.optInt("code", -1) == 0) {
					msg.obj=jsonObj;
					msg.what=0;
					handler.sendMessage(msg);
					
				}else if(jsonObj.optInt("code", -1) == 10119){
					Util.toastDialog(SureMessageActivity.this, "用户身份失效", R.drawable.error,Toast.LENGTH_SHORT);
				} else {
					Util.toastDialog(SureMessageActivity.this, jsonObj.optString("message"), R.drawable.error,Toast.LENGTH_SHORT);
				}
			}
		};
	}
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// Code-0 replies that arrive while requestFlag is 2, from the device-token post,
				// are ignored.
				if(requestFlag==1){
				JSONObject jsonObject=(JSONObject) msg.obj;
				Util.toastDialog(SureMessageActivity.this, jsonObject.optString("message"), R.drawable.success,Toast.LENGTH_SHORT);
				// Relies on MyAwardActivity.activity being set and on its list holding index
				// position.
				MyAwardActivity.activity.awardBeanList.get(position).setIsused("1");
				MyAwardActivity.activity.myAwardAdapter.notifyDataSetChanged();
				// Called before finish, so requestFlag becomes 2 and the reply to this post does
				// not repeat these steps.
				netData(2,"");
				finish();
				}
				break;

			}
		};
	};
	// 错误处理方法
	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.d("ysyc map", "error");		
				UIHelper.dissmissProgressDialog(pdDialog);
				UIHelper.noNetworkTip(
						SureMessageActivity.this.getApplicationContext(), error);
			}
		};
	}
	class Click implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The three option views act as a single choice: each branch gives the tapped view the
			// selected background, resets the other two, and sets type to 1, 2 or 3.
			if(v.getId()==R.id.tv_mobile){
			tv_mobile.setBackgroundResource(R.drawable.mobile_select);
			tv_unicom.setBackgroundResource(R.drawable.mobile);
			tv_telecom.setBackgroundResource(R.drawable.mobile);
			type="1";
			}else if(v.getId()==R.id.tv_unicom){
			tv_mobile.setBackgroundResource(R.drawable.mobile);
			tv_unicom.setBackgroundResource(R.drawable.mobile_select);
			tv_telecom.setBackgroundResource(R.drawable.mobile);
			type="2";	
			}else if(v.getId()==R.id.tv_telecom){
			tv_mobile.setBackgroundResource(R.drawable.mobile);
			tv_unicom.setBackgroundResource(R.drawable.mobile);
			tv_telecom.setBackgroundResource(R.drawable.mobile_select);
			type="3";
			}else if(v.getId()==R.id.iv_sure){
				// Sends the claim with whatever type is current.
				netData(1,"正在加载");
			}
		}
	}
}
