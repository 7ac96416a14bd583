/*
 * Lets the user pick one of the taxpayer companies bound to their account, then opens the
 * declaration list for that company's identifier. On start it posts the stored token and user id
 * to the bound-taxpayer endpoint. The success listener forwards code-0 replies to a Handler, which
 * fills the shared bean list and prefills the name and identifier fields from the first entry.
 * Tapping the company row shows a dropdown popup over that list, refetching first when the list is
 * empty. The query button hands the identifier to DeclareQueryActivity.
 */
package com.rennolio.itaxer.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.adapter.DeclareAdapter;
import com.rennolio.itaxer.bean.DeclareQueryBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.util.EtaxCountUtils;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.StringUtil;
import com.rennolio.itaxer.util.UIHelper;
import com.rennolio.itaxer.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeclareActivity extends BaseActivity{

	private EditText et_company_name,et_taxer_num;
	private TextView tv_title;
	/**
	 * Chooses how the Handler treats the next reply: 1 only fills the list and prefills the
	 * fields, while 2 also replaces the list and opens the picker. It is read when the reply
	 * arrives, not when the request is sent, so callers set it before calling netData.
	 */
	private int requestCode = 0;
	
	private String access_token;
	private String userId;
	public PopupWindow popupWindowOrderDate;
	
	private ProgressDialog pdDialog;
	
    private EtaxApplication app;
    private SharedPreferencesUtils spUtils;
    /**
     * Shared by the Handler, the popup adapter and the item click listener; a position clicked in
     * the popup indexes straight into this list.
     */
    private List<DeclareQueryBean> declareQueryBeanList = new ArrayList<DeclareQueryBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.declare);
		init();
	}
	
	private void init(){
		app = (EtaxApplication) getApplication();
		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
		
		access_token = spUtils.getString("userToken"); 
		userId = spUtils.getString("userServerId"); 
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_company_name = (EditText) findViewById(R.id.et_company_name);
		et_taxer_num = (EditText) findViewById(R.id.et_taxer_num);
		
		tv_title.setText("申报查询");
		// The first load uses mode 1, so the form is prefilled without the popup opening.
		requestCode = 1;
		netData(requestCode);
		
		// 数据统计
        EtaxCountUtils countUtils = new EtaxCountUtils(
				getApplicationContext(), app);
		// Records one visit under the key "shenbao".
		countUtils.count("shenbao");
	}
	
	/**
	 * With an empty list, for example after a first load that returned no items, it fetches again
	 * in mode 2 so the popup opens once the reply arrives; otherwise it opens the popup at once
	 * from the cached list.
	 */
	public void orderCompanyName(View view){
		if(declareQueryBeanList.size() == 0){
			requestCode = 2;
			netData(requestCode);
		}else{
			popTaxerView();
		}
	}
	
	/**
	 * The reply is routed by the requestCode field, which callers set beforehand; the parameter
	 * itself is not read below.
	 */
	private void netData(int requestCode){
		// Without a connection only a toast is shown; no dialog is opened and no request is
		// queued.
		if(StringUtil.isConnect(getApplicationContext())){
			Map<String,String> map = new HashMap<String, String>();
			map.put("access_token", access_token);
			map.put("user_id", userId);
			
    		EtaxJsonRequest request = EtaxJsonRequest.postRequest(
    				URLs.getURL(app.getDomain(),"/v2/Tax/get_taxpayer_bound"),
    				requestSuccessListener(), requestErrorListener(),
    				map);
    	    // Kept in pdDialog so either listener can dismiss it; each call replaces the previous
    	    // reference.
    	    pdDialog = UIHelper.showProgressDialog(this);
    	    RequestManager.addRequest(request);
		}else{
			Util.toastDialog(this, "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
		}
	}
	
	private Response.Listener<JSONObject> requestSuccessListener() {
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObj) {

            	UIHelper.dissmissProgressDialog(pdDialog);
            	// A missing code reads as -1, so only an explicit 0 counts as success; any other
            	// code shows the server's message and leaves the list untouched.
            	int code = jsonObj.optInt("code",-1);
            	if(code==0){
 
    				// Parsing and view updates are left to the Handler.
    				Message msg = new Message();
            		msg.obj = jsonObj;
            		handler.sendMessage(msg);
            	}else{
            		Util.toastDialog(DeclareActivity.this, jsonObj.optString("message"), 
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
    			// The dialog is dismissed on failure as well as on success.
    			UIHelper.dissmissProgressDialog(pdDialog);
    			UIHelper.noNetworkTip(getApplicationContext(), error);
			}
		};
    }
    
    
    Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		 JSONObject jsonObj = (JSONObject) msg.obj;
    		 // Mode 1 appends to the list without clearing it, while mode 2 clears it first; both
    		 // act only when items is a non-empty array.
    		 if(requestCode == 1){
     			JSONArray jsonArray = jsonObj.optJSONArray("items");
     
     			if(jsonArray!=null && jsonArray.length()!=0){
     				for(int i=0;i<jsonArray.length();i++){
     					DeclareQueryBean declareQueryBean = new DeclareQueryBean();
     					try {
     						JSONObject  json = (JSONObject) jsonArray.get(i);
     						declareQueryBean.setTax_name(json.optString("company_name"));
         					declareQueryBean.setTaxernumber(json.optString("identifier"));
         					declareQueryBeanList.add(declareQueryBean);
     					} catch (JSONException e) {
     						e.printStackTrace();
     					}
     					
     				}
     				
     				// Prefills the form with the first bound company.
     				if(declareQueryBeanList.get(0)!=null){
     					et_company_name.setText(declareQueryBeanList.get(0).getTax_name());
         				et_taxer_num.setText(declareQueryBeanList.get(0).getTaxernumber());
     				}
 					
 					// Moves the cursor to the end of the identifier so further typing goes after
 					// it.
 					CharSequence text = et_taxer_num.getText();
 					if (text instanceof Spannable) {
 						 Spannable spanText = (Spannable) text;
 						 Selection.setSelection(spanText, text.length());
 					}  
     			}
     		}else if( requestCode == 2){
     			JSONArray jsonArray = jsonObj.optJSONArray("items");
     			if(jsonArray!=null && jsonArray.length()!=0){
     				declareQueryBeanList.clear();
     				for(int i=0;i<jsonArray.length();i++){
     					DeclareQueryBean declareQueryBean = new DeclareQueryBean();
     					try {
     						JSONObject  json = (JSONObject) jsonArray.get(i);
     						declareQueryBean.setTax_name(json.optString("company_name"));
         					declareQueryBean.setTaxernumber(json.optString("identifier"));
         					declareQueryBeanList.add(declareQueryBean);
     					} catch (JSONException e) {
     						e.printStackTrace();
     					}
     					
     				}
     				
     				if(declareQueryBeanList.get(0)!=null){
     					et_company_name.setText(declareQueryBeanList.get(0).getTax_name());
         				et_taxer_num.setText(declareQueryBeanList.get(0).getTaxernumber());
     				}
 					
 					CharSequence text = et_taxer_num.getText();
 					if (text instanceof Spannable) {
 						 Spannable spanText = (Spannable) text;
 						 Selection.setSelection(spanText, text.length());
 					}  
     			}
     			// Runs even when items was empty, so an empty reply still opens the popup, with no
     			// rows.
     			popTaxerView();
     		}
    	};
    };
	
	/**
	 * 负责处理编写或者软键盘弹起所产生的事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity hides the soft keyboard; it returns the hide result,
		// or true when no view has focus.
		InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE);
		View v = getCurrentFocus();
		if (v != null)
			return imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		else
			return true;
	}
	
	@Override
	public void back(View view){
		finishActivity();
	}
	
	@SuppressLint("InflateParams")
	private void popTaxerView(){
		RelativeLayout rl_company_name = (RelativeLayout) findViewById(R.id.rl_company_name);
		
		View listV = getLayoutInflater().inflate(R.layout.listview, null);
		// -2 is wrap content for both sizes; the width is then replaced with the company row's
		// width so the dropdown lines up under it.
		final PopupWindow popupWindow = new PopupWindow(listV, -2, -2, true);
		popupWindow.setWidth(rl_company_name.getWidth());
		popupWindow.setOutsideTouchable(false); // 点击外部有弹出框的时候屏蔽其他控件的动作
		popupWindow.setFocusable(true);
		listV.setFocusableInTouchMode(true); 
		popupWindow.setBackgroundDrawable(new PaintDrawable());
		popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
		
		// Anchored directly below the company row with no offset.
		popupWindow.showAsDropDown(rl_company_name, 0, 0);
		popupWindow.update();
		  
		ListView lv_list = (ListView) listV.findViewById(R.id.lv_list);
		
		// The adapter reads the same list, so a clicked position maps directly to its bean.
		DeclareAdapter declareAdapter = new DeclareAdapter(getApplicationContext(), declareQueryBeanList); 
		lv_list.setAdapter(declareAdapter);
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Copies the chosen company into both fields, replacing anything typed.
				et_company_name.setText(declareQueryBeanList.get(position).getTax_name());
				et_taxer_num.setText(declareQueryBeanList.get(position).getTaxernumber());
				
				CharSequence text = et_taxer_num.getText();
				if (text instanceof Spannable) {
					 Spannable spanText = (Spannable) text;
					 Selection.setSelection(spanText, text.length());
				}  
				
				// Closes this popup instance, then gives focus to the identifier field.
				popupWindow.dismiss();
				et_taxer_num.requestFocus();
			}
		});
	}
	
	public void Query(View view){
		// An empty identifier is rejected with a toast and nothing is opened.
		if(TextUtils.isEmpty(et_taxer_num.getText().toString())){
			Util.toastDialog(this, "纳税人识别码不能为空", R.drawable.error, Toast.LENGTH_SHORT);
		}else{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (getCurrentFocus() != null) // 没有焦点的控件时无需隐藏软键盘
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏软体盘

			Intent intent = new Intent(getApplicationContext(), DeclareQueryActivity.class);
			// DeclareQueryActivity reads this value under the same key.
			intent.putExtra("taxernumber", et_taxer_num.getText().toString());
			startActivity(intent);
        	intoActivity();
		}
	}
}
