/*
 * Loads the taxpayers bound to the signed-in user and shows them in a list, or shows an unbound
 * message when there are none. init reads the "flag" extra and the stored server user id and
 * token, and may swap in the continue-binding layout. It then starts NetThread, which queues a
 * Volley POST whose success and error listeners update the screen. The "flag" value decides both
 * the starting layout and what an empty result shows, and it is replaced when the binding screen
 * returns a result. The "ifBinding" preference is set from the outcome, and other screens reach
 * the running instance through the static activity field.
 */
package com.rennolio.itaxer.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.adapter.UserCenterBoundResultAdapter;
import com.rennolio.itaxer.bean.TaxPersonBean;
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

public class UserCenterBoundTaxerResultActivity extends BaseActivity{
	
	/**
	 * Set to the current instance in init and not cleared here; other screens use it to finish or
	 * reach this one.
	 */
	public static UserCenterBoundTaxerResultActivity activity = null;
	
	private EtaxApplication app ;
	public LinearLayout ll_AllView ;//全局布局
	private TextView tv_Title ; //标题
	private MyListView listView;  // 展示绑定信息的列表控件
	public UserCenterBoundResultAdapter userCenterBoundResultAdapter ; // 绑定信息的适配器
	public List<TaxPersonBean> taxPersonBeanList = null;   //绑定结果信息的实体对象集合
	/**
	 * Holds "0" or "1" as compared below. "0" starts with the continue-binding layout and shows
	 * the unbound message on an empty result; "1" shows an empty list instead. Any other value
	 * gets neither.
	 */
	private String flag = null; //判断按钮的状态
	private String bindId;   //绑定ID
	private String companyName;  //公司名称
	private String identifier; //纳税人ID
	private String realName; //真实姓名
	private String payerTypeid; //纳税人类型ID
	private String payerType;  //纳税人类型
	private ProgressDialog pdDialog  ;//  dialog
	
	private SharedPreferencesUtils spUtils ; //工具类
	/**
	 * Read once in init and copied into every bean built from the response.
	 */
	private String userServerId ; // 服务器用户ID
    private String userToken;  //服务器用户令牌
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center_bound_taxer_result);
		init();
	}
	
	public void init() {
		app = (EtaxApplication)getApplication();
		// 判断按钮的状态
		Intent intent = getIntent(); 		
		// The caller must supply this extra, since equals is called on it directly below.
		flag = intent.getStringExtra("flag");
		// 共享数据中取出需要的用户服务器信息
		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
		userServerId = spUtils.getString("userServerId");
		userToken = spUtils.getString("userToken");
		activity = this;
		ll_AllView = (LinearLayout) findViewById(R.id.linear);
		tv_Title = (TextView) findViewById(R.id.tv_title);
		tv_Title.setText(getString(R.string.user_center_bunder));
		if (flag.equals("0")){
			// Replaces everything under the root layout, so later view lookups search only the
			// inflated continue-binding view.
			ll_AllView.removeAllViews();
			View view = getLayoutInflater().inflate(
					R.layout.user_center_bound_taxer_result_go_on, null);
			ll_AllView.addView(view);
		}
		// 判断网络连接
		if (StringUtil.isConnect(getApplicationContext()) == true){
			// Dismissed by whichever listener runs when the request completes.
			pdDialog = UIHelper.showProgressDialog(this);
			// NetThread.run only builds and queues the request; the response arrives later through
			// the listeners below.
			new Thread(new NetThread(1)).start();
		}else{							
			Util.toastDialog(this, "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
		}
		
	}

	/**
	 * 处理请求成功后的数据
	 * @return
	 */
	private Response.Listener<JSONObject> requestSuccessListener() {
		return new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject jsonObj) {

				UIHelper.dissmissProgressDialog(pdDialog);
				// Code 0 means success; 1304 shows the server's own message; any other code,
				// including a missing one read as -1, falls back to the unbound view with a
				// generic failure toast.
				if (jsonObj.optInt("code", -1) == 0) {
					JSONArray jsonArray = jsonObj.optJSONArray("items");
					// A fresh list is built on each response, so in the empty branch below the
					// size check is always true and only the flag decides.
					taxPersonBeanList = new ArrayList<TaxPersonBean> ();
					if (jsonArray != null && jsonArray.length() != 0){
						// Any non-empty items array marks the user as bound before the beans are
						// built.
						spUtils.setValue("ifBinding", true);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonArrayObj = (JSONObject)jsonArray.opt(i);
							bindId = jsonArrayObj.optString("bind_id");
							companyName = jsonArrayObj.optString("company_name");
							identifier = jsonArrayObj.optString("identifier");
							realName = jsonArrayObj.optString("name");
							payerTypeid = jsonArrayObj.optString("payer_typeid");
							payerType = jsonArrayObj.optString("payer_type");
							TaxPersonBean taxPersonBean = new TaxPersonBean(); //从服务器获取并存储的纳税人信息接放在bean对象中
							taxPersonBean.setBindId(bindId);
							taxPersonBean.setCompanyName(companyName);
							taxPersonBean.setIdentity(identifier);
							// The literal text "null" becomes an empty name; the other fields are
							// stored exactly as received.
							taxPersonBean.setRealName(realName.equals("null")?"":realName);
							taxPersonBean.setPayerTypeid(payerTypeid);
							taxPersonBean.setPayerType(payerType);
							taxPersonBean.setUserServerId(userServerId);
							taxPersonBeanList.add(taxPersonBean);
						}
						// 传递纳税人的绑定信息给适配器,进行展示
						listView = (MyListView) findViewById(R.id.lv_binding_info_show);
						// The adapter is rebuilt on every successful response rather than updated
						// in place.
						userCenterBoundResultAdapter = new UserCenterBoundResultAdapter(getApplicationContext(),taxPersonBeanList);
						listView.setAdapter(userCenterBoundResultAdapter);
					}else {
						// With flag "0" the whole layout is replaced by the unbound message and
						// "ifBinding" is cleared.
						if (taxPersonBeanList.size() == 0 && flag.equals("0")){
							spUtils.setValue("ifBinding", false);
							ll_AllView.removeAllViews();
							View view = getLayoutInflater().inflate(
									R.layout.message_layout_unbound, null);
							ll_AllView.addView(view);
						}else if (flag.equals("1")) {							
							// 显示从服务器获取的对象信息集合
							listView = (MyListView) findViewById(R.id.lv_binding_info_show);
							userCenterBoundResultAdapter = new UserCenterBoundResultAdapter(getApplicationContext(),taxPersonBeanList);
							listView.setAdapter(userCenterBoundResultAdapter);
						}
						
						
					}				
				}else if (jsonObj.optInt("code", -1) == 1304){
					
					Util.toastDialog(UserCenterBoundTaxerResultActivity.this, jsonObj.optString("message"), R.drawable.error, Toast.LENGTH_SHORT);
					
				}else {
					defaultView();
					Util.toastDialog(UserCenterBoundTaxerResultActivity.this, "获取纳税人信息失败", R.drawable.error, Toast.LENGTH_SHORT);
				}

			}
		};
	}
	
	/**
	 * 请求的错误监听器
	 * @return
	 */
	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.d("ysyc map", "error");
				// Network or HTTP failures only close the dialog and show the tip; the list and
				// "ifBinding" stay as they were.
				UIHelper.dissmissProgressDialog(pdDialog);
				UIHelper.noNetworkTip(getApplicationContext(), error);
			}
		};
	}
	
	/**
	 * 默认视图
	 */
	public void defaultView(){
		// Same replacement as the flag "0" empty case, but "ifBinding" is not touched.
		ll_AllView.removeAllViews();
		View view = getLayoutInflater().inflate(
				R.layout.message_layout_unbound, null);
		ll_AllView.addView(view);	
	}
	
	/**
	 * 继续绑定纳税人
	 * @param view
	 */
	public void goBinding(View view){		
		// 删除相同的界面
		if (UserCenterBoundTaxerActivity.activity != null){
			UserCenterBoundTaxerActivity.activity.finish();			
		}
		Intent intentBound = new Intent(getApplicationContext(),  UserCenterBoundTaxerActivity.class);
		intentBound.putExtra("flag", "1");
		startActivity(intentBound);			
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_in);	
		finish();
	
	}
	
	/**
	 * 返回首页
	 * @param view
	 */
	public void inputHomePage(View view){
		// 删除相同的界面
		if (UserCenterLoginActivity.activity != null){
			UserCenterLoginActivity.activity.finish();			
		}
		if (UserCenterRegisterActivity.activity != null){
			UserCenterRegisterActivity.activity.finish();			
		}
		if (UserCenterRegisterFinishActivity.activity != null){
			UserCenterRegisterFinishActivity.activity.finish();			
		}
		if (UserCenterBoundTaxerActivity.activity != null){
			UserCenterBoundTaxerActivity.activity.finish();			
		}
		if (UserCenterPersonMessageActivity.activity != null){
			UserCenterPersonMessageActivity.activity.finish();			
		}
		setResult(6);
		MainActivity.activity.mTabHost.setCurrentTab(3);
		this.finish();
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_in);
		
	}
	
	/**
	 * 已未认证状态绑定纳税人
	 * @param view
	 */
	public void bindingTaxPerson(View view){
		// Unlike goBinding, this screen stays open and waits on request code 1, so
		// onActivityResult can reload the list.
		if (UserCenterBoundTaxerActivity.activity != null){
			UserCenterBoundTaxerActivity.activity.finish();			
		}
		Intent intent = new Intent(getApplicationContext(), UserCenterBoundTaxerActivity.class);
    	intent.putExtra("flag", "0");
    	startActivityForResult(intent , 1);
    	this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_in);    	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		// Only result code 1 for request 1 triggers a reload. The returned flag replaces the
		// current one, and "0" swaps the continue-binding layout back in before the new request.
		if (requestCode == 1 && resultCode == 1){
			flag = data.getStringExtra("flag");
			if (flag.equals("0")){						
				ll_AllView.removeAllViews();
				View view = getLayoutInflater().inflate(
						R.layout.user_center_bound_taxer_result_go_on, null);
				ll_AllView.addView(view);
			}
			new Thread(new NetThread(1)).start();
		}
		
	}
	
	@Override
	public void back(View v) {
		// 关闭绑定纳税人界面
		if (UserCenterBoundTaxerActivity.activity != null){
			UserCenterBoundTaxerActivity.activity.finish();			
		}
		// A null list means no successful response has arrived yet, so "ifBinding" is left alone.
		// A loaded but empty list clears it, for example after flag "1" showed no rows.
		if (taxPersonBeanList != null && taxPersonBeanList.size() == 0){
			spUtils.setValue("ifBinding", false);
		}
		finishActivity();
	
	}
	
	/**
	 * 网络访问线程
	 *
	 */
	class NetThread extends Thread{
		/**
		 * Only tag 1 is handled; any other tag makes run do nothing.
		 */
		private int tag = 0;
		public NetThread(int tag){
			this.tag  = tag;
		}
		@Override
		public void run() {
			super.run();
			if (tag == 1) {
				// 获取已绑定的纳税人信息
				Map<String, String> map = new HashMap<String, String>();
				// Token and user id are the values read from preferences in init.
				map.put("access_token", userToken);
				map.put("user_id", userServerId);
				EtaxJsonRequest etaxJsonRequest = EtaxJsonRequest.postRequest(
						URLs.getURL(app.getDomain(),"/v2/Tax/get_taxpayer_bound"), 
						requestSuccessListener(),requestErrorListener(), map);
				RequestManager.addRequest(etaxJsonRequest);				
			}
		}
	}
}
