/*
 * Shows the declaration records for the taxpayer identifier passed in the starting Intent. On
 * create it posts that identifier with the stored token and user id to the declaration status
 * endpoint. A code-0 reply with items goes through the Handler to setValue, which builds one bean
 * per record and binds them to the list. Tapping a row opens the detail screen with that row's
 * bean.
 */
package com.rennolio.itaxer.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.adapter.DeclareQueryAdapter;
import com.rennolio.itaxer.bean.DeclareQueryBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.MyListView;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.StringUtil;
import com.rennolio.itaxer.util.UIHelper;
import com.rennolio.itaxer.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 申报查询
 */
public class DeclareQueryActivity extends BaseActivity {

	private MyListView myListView;
	/**
	 * Filled by setValue and read by the click listener by position.
	 */
	private List<DeclareQueryBean> listDeclareQueryBean;
	private DeclareQueryAdapter declareQueryAdapter;
	private TextView tv_title;
	
	
	private ProgressDialog pdDialog;
	
    private EtaxApplication app;
    private SharedPreferencesUtils spUtils;
    
    private String access_token;
	private String userId;
	
	private String taxernumber;
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message message) {
			// Only what 0 carries data; what 1, sent for an empty result, is ignored here because
			// the listener has already shown its notice.
			if(message.what==0){
				JSONArray jsonArray = (JSONArray) message.obj;
				setValue(jsonArray);
			} 
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tax_apply_query_lv);
		init();
	}
	
	private void init(){
		// Null when the starter passed no extra; the value is sent as it is.
		taxernumber = getIntent().getStringExtra("taxernumber");
		tv_title = (TextView) findViewById(R.id.tv_title);
		myListView = (MyListView) findViewById(R.id.myListView);
		listDeclareQueryBean = new ArrayList<DeclareQueryBean>();
		
		tv_title.setText("申报查询");
		netData();
	}
	
	/**
	 * Reads the token and user id fresh on each call, then opens the progress dialog before
	 * queuing the request.
	 */
	private void netData() {
		app = (EtaxApplication) getApplication();
		spUtils = SharedPreferencesUtils
				.getSharedPreferencesUtil(getApplicationContext());

		access_token = spUtils.getString("userToken");
		userId = spUtils.getString("userServerId");
		
		if (StringUtil.isConnect(getApplicationContext())) {
			// 弹出进度提示框
			pdDialog = UIHelper.showProgressDialog(DeclareQueryActivity.this);
			Map<String, String> map = new HashMap<String, String>();
			map.put("taxernumber", taxernumber);
			map.put("access_token", access_token);
			map.put("user_id", userId);

			EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(
					app.getDomain(), "/v2/Tax/declare_status_list"), 
					requestSuccessListener(),
					requestErrorListener(), map);
			RequestManager.addRequest(request);
		} else {
			Util.toastDialog(DeclareQueryActivity.this, "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
		}
	}
	
	/** 请求数据成功的回调 */
	private Response.Listener<JSONObject> requestSuccessListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObj) {
				Message msg = new Message();
				// 下载成功关闭进度框
				UIHelper.dissmissProgressDialog(pdDialog);

				// A missing code reads as -1, so only an explicit 0 is success; an absent or empty
				// items array yields what 1 and a notice instead of data.
				int code = jsonObj.optInt("code", -1);
				if (code == 0) {
					JSONArray jsonArray = jsonObj.optJSONArray("items");

					if (jsonArray == null || jsonArray.length() == 0) {
						msg.what = 1;
						Util.toastDialog(DeclareQueryActivity.this, "没有可请求的数据",
								R.drawable.success, Toast.LENGTH_SHORT);
					} else {
						msg.obj = jsonArray;
						msg.what = 0;
					}
					handler.sendMessage(msg);
				} else {
					Util.toastDialog(DeclareQueryActivity.this, jsonObj.optString("message"),
							R.drawable.error, Toast.LENGTH_SHORT);
				}
			}

		};
	}

	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.d("ysyc map", "error");
				// The dialog is dismissed on failure as well, so it does not stay up after an
				// error.
				UIHelper.dissmissProgressDialog(pdDialog);
				UIHelper.noNetworkTip(getApplicationContext(), error);
			}
		};
	}
	
	/**
	 * Appends one bean per element, copying each field as text; an absent key becomes empty text
	 * rather than failing. A new adapter and click listener are set on every call.
	 */
	private void setValue(JSONArray jsonArray){
		for(int i=0;i<jsonArray.length();i++){
			JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
			DeclareQueryBean declareQueryBean = new DeclareQueryBean();
				
			declareQueryBean.setDeclareItemName(jsonObject.optString("item_name"));
			declareQueryBean.setDeclareDate(jsonObject.optString("declare_date"));
			declareQueryBean.setTaxernumber(jsonObject.optString("taxernumber"));
			declareQueryBean.setDeclareTaxPaid(jsonObject.optString("taxpaid"));
			declareQueryBean.setTaxable_date_begin(jsonObject.optString("taxable_date_begin"));
			declareQueryBean.setTaxable_date_end(jsonObject.optString("taxable_date_end"));
			declareQueryBean.setYnse(jsonObject.optString("ynse"));
			declareQueryBean.setYjse(jsonObject.optString("yjse"));
			declareQueryBean.setJmse(jsonObject.optString("jmse"));
			declareQueryBean.setYbtse(jsonObject.optString("ybtse"));
			
			listDeclareQueryBean.add(declareQueryBean);
		}

		declareQueryAdapter = new DeclareQueryAdapter(getApplicationContext(), listDeclareQueryBean);
    	myListView.setAdapter(declareQueryAdapter);
		myListView.setOnItemClickListener(new OnItemClick());
	}
	
	class OnItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// The position indexes the same list the adapter shows.
			DeclareQueryBean declareQueryBean = listDeclareQueryBean.get(position);
			
			Intent intent = new Intent(getApplicationContext(),
					DeclareQueryDedetailsActivity.class);
			// The detail screen reads it back with getSerializableExtra under this key.
			intent.putExtra("declareQueryBean", declareQueryBean);
			startActivity(intent);
		}
	}
	
	@Override
	public void back(View view){
		finishActivity();
	}
}
