/*
 * Lets a signed-in user bind a taxpayer record (company name, identifier, legal person's name and
 * taxpayer type) to their account, or edit an existing binding passed in through the intent. init
 * wires the views and starts a background request for the list of taxpayer types. The single
 * success listener fills up to six type buttons from that list and, in edit mode, pre-fills the
 * form. A later tap on the bind button sends either a bind or an update request. NetThread sets
 * the shared netFlag before each request, and the success listener reads it to decide which kind
 * of reply it is handling.
 */
package com.rennolio.itaxer.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.bean.TaxPersonBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.MyScrollView;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.UIHelper;
import com.rennolio.itaxer.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserCenterBoundTaxerActivity extends BaseActivity
/** 绑定纳税人 */
{

	private EditText et_BoundTaxer; // 绑定纳税人
	private EditText et_Recognition;// 识别号
	private EditText et_Realname;// 法人姓名

	private TextView tv_Taxer;// 纳税人
	private TextView tv_JuridicalPerson;// 法人代表
	private TextView tv_FinanceResponsible;// 财务负责人
	private TextView tv_TaxManage;// 办税人
	private TextView tv_Others;// 代理机构纳税人
	private TextView tv_Otherss;// 其他

	private ImageView iv_binding_button;// 绑定按钮
	private ImageView iv_jump_button;// 跳过按钮

	private ImageView iv_Tax_Delete;// 纳税人删除按钮
	private ImageView iv_Recognition_Delete;// 识别号删除按钮
	private LinearLayout linear_two;// 第二行线性布局
	private TextView tv_Title;

	private ProgressDialog pdDialog; // 提示工具
	private String access_token = null; // 通信令牌
	private EtaxApplication app; // 全局信息
	private Intent intent;

	private SharedPreferencesUtils spUtils;
	private String flag;
	/**
	 * Static handle to the live instance, assigned in init, so other screens can reach this
	 * activity.
	 */
	public static UserCenterBoundTaxerActivity activity = null;// 保存activity对象
	private List<String> dataList;

	/**
	 * Tells the shared success listener which request is in flight: 0 before any request, 1 for
	 * the type list, 2 for a new binding, 3 for an update.
	 */
	private int netFlag = 0; // 网络标志
	private String identifier; // 输入的识别号
	private String identity;
	private String realName; // 输入的真实姓名
	private String userServerId; // 服务器的userId
	private String serverBindId;// 服务器绑定id
	/**
	 * Stays null for a new binding. It is set only when the intent carries an existing binding and
	 * the type list has loaded. Its value decides whether the bind button sends a bind request or
	 * an update request.
	 */
	private String bindId;// 绑定Id
	private String companyName; // 输入的纳税人名称

	private String payerType; // 纳税人类型
	private MyScrollView scroll;// 滚动条
	/**
	 * Type id sent with the bind or update request. It comes from a tapped type button or from the
	 * existing binding, and is null until one of those sets it.
	 */
	private String payer_typeid; // 纳税人id

	/**
	 * Loop temporaries in the success listener, overwritten by each item, so after the loop they
	 * hold the last item's values.
	 */
	private String typeId; // 服务器传过来的纳税人id
	private String typeTitle; // 服务器传过来的纳税人名称
	private String tagMessageFragment;

	/**
	 * Null until the type list arrives. Its index order is fixed to the six type views: 0
	 * tv_Taxer, 1 tv_JuridicalPerson, 2 tv_TaxManage, 3 tv_FinanceResponsible, 4 tv_Others, 5
	 * tv_Otherss.
	 */
	private List<TaxPersonBean> taxPersonBeanList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bound_taxer);
		init();
	}

	public void init() {
		// 获取全局变量
		app = (EtaxApplication) this.getApplication();
		// The token and the server user id are read once here. Every later request reuses these
		// copies, so a token changed elsewhere while this screen is open is not picked up.
		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
		access_token = spUtils.getString("userToken");
		userServerId = spUtils.getString("userServerId");
		intent = getIntent();
		scroll = (MyScrollView) findViewById(R.id.scroll);
		linear_two = (LinearLayout) findViewById(R.id.linear_two);
		// An optional "tag" extra. The value "1" sends both a successful bind and the back action
		// to tab 1 of MainActivity instead of the result screen.
		tagMessageFragment = intent.getStringExtra("tag");
		activity = this;
		tv_Title = ((TextView) findViewById(R.id.tv_title));
		tv_Title.setText(getString(R.string.user_center_bunder));
		// 得到界面上的控件
		et_BoundTaxer = (EditText) findViewById(R.id.et_bound_taxer);// 绑定纳税人
		et_Recognition = (EditText) findViewById(R.id.et_recognition);// 识别号
		et_Realname = (EditText) findViewById(R.id.et_realname);// 法人姓名

		tv_Taxer = (TextView) findViewById(R.id.tv_taxer);// 纳税人
		tv_JuridicalPerson = (TextView) findViewById(R.id.tv_juridical_person);// 法人代表
		tv_FinanceResponsible = (TextView) findViewById(R.id.tv_finance_responsible);// 财务负责人
		tv_TaxManage = (TextView) findViewById(R.id.tv_tax_manage);// 办税人
		tv_Others = (TextView) findViewById(R.id.tv_others);// 代理机构纳税人
		tv_Otherss = (TextView) findViewById(R.id.tv_otherss);// 其他

		iv_Tax_Delete = (ImageView) findViewById(R.id.iv_tax_delete);// 纳税人删除按钮
		iv_Recognition_Delete = (ImageView) findViewById(R.id.iv_recognition_delete);// 识别号删除按钮
		tv_Taxer.setOnClickListener(new OnClick());// 纳税人
		tv_JuridicalPerson.setOnClickListener(new OnClick());// 法人代表
		tv_FinanceResponsible.setOnClickListener(new OnClick());// 财务负责人
		tv_TaxManage.setOnClickListener(new OnClick());// 办税人
		tv_Others.setOnClickListener(new OnClick());// 代理机构纳税人
		tv_Otherss.setOnClickListener(new OnClick());// 其他

		et_BoundTaxer.setOnClickListener(new OnClick());// 绑定纳税人
		// The same focus listener and text watcher classes serve both input fields. Each decides
		// what to do from the view id or from which field has focus.
		et_BoundTaxer.setOnFocusChangeListener(new OnFocusChange());// 焦点改变事件
		et_BoundTaxer.addTextChangedListener(new TextWatcher_Enum());// 监听
		et_Recognition.setOnClickListener(new OnClick());// 识别号
		et_Recognition.setOnFocusChangeListener(new OnFocusChange());// 焦点改变的监听
		et_Recognition.addTextChangedListener(new TextWatcher_Enum());// 对输入框内容的监听

		iv_binding_button = (ImageView) findViewById(R.id.iv_binding_button);// 绑定按钮
		iv_jump_button = (ImageView) findViewById(R.id.iv_jump_button);// 跳过按钮
		iv_binding_button.setOnClickListener(new OnClick());// 为点击绑定按钮事件

		// Flag "1" shows the skip button. It also makes a successful bind start the result screen
		// rather than return a result to the caller.
		flag = intent.getStringExtra("flag");
		if (flag.equals("1")) {
			iv_jump_button.setVisibility(View.VISIBLE);// 显示跳过按钮
			iv_jump_button.setOnClickListener(new OnClick());// 跳过方法的调用
		} else {
			iv_jump_button.setVisibility(View.GONE);
		}
		// The thread only builds and queues the request. The reply arrives in
		// requestSuccessListener with netFlag set to 1.
		new Thread(new NetThread(1)).start(); // 获取纳税人类型（类型按钮、编辑时的回填都靠它）
	}

	/** 初始化绑定纳税人的数据 */
	private List<String> getData() {
		// 添加数据源
		dataList = new ArrayList<String>();
		// Builds a new list of three fixed labels on each call and replaces any earlier dataList.
		dataList.add("一般纳税人");
		dataList.add("个体工商户");
		dataList.add("小规模纳税人");
		return dataList;
	}

	/** 删除纳税人输入的内容 */
	public void deleteTaxPerson(View view) {
		// Clearing the text fires TextWatcher_Enum. If this field has focus, that hides
		// iv_Tax_Delete because the field is now empty. The hint is then set again.
		et_BoundTaxer.setText("");
		et_BoundTaxer.setHint(getResources().getString(R.string.bound_taxer));
	}

	/** 删除识别号 */
	public void deleteRecognition(View view) {
		et_Recognition.setText("");
		et_Recognition.setHint(getResources().getString(R.string.bound_recognition));
	}

	/** 请求成功的监听器 */
	private Response.Listener<JSONObject> requestSuccessListener() {
		// One listener instance is made per request, but each one branches on the shared netFlag
		// as it stands when the reply arrives. This routing works only when one request is in
		// flight at a time.
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				// The dialog is dismissed before the branch. For the type-list request pdDialog is
				// still null, so this call runs with no dialog created.
				UIHelper.dissmissProgressDialog(pdDialog); // 取消
				// optInt falls back to -1, so a reply with no "code" field counts as a failure and
				// reaches the final else, which shows the server message.
				if (jsonObj.optInt("code", -1) == 0 && netFlag == 1) {
					JSONArray jsonArray = jsonObj.optJSONArray("items");

					// A missing or empty "items" array leaves the screen untouched. The scroll
					// view is made visible only in the branch below.
					if (jsonArray == null || jsonArray.length() == 0) {
					} else {
						scroll.setVisibility(View.VISIBLE);
						// Repeats the button lookup and skip-button setup from init with the same
						// flag extra, so the outcome matches what init already set.
						iv_binding_button = (ImageView) findViewById(R.id.iv_binding_button);// 绑定按钮
						iv_jump_button = (ImageView) findViewById(R.id.iv_jump_button);// 跳过按钮
						iv_binding_button.setOnClickListener(new OnClick());// 为点击绑定按钮事件

						flag = intent.getStringExtra("flag");
						if (flag.equals("1")) {
							iv_jump_button.setVisibility(View.VISIBLE);// 显示跳过按钮
							iv_jump_button.setOnClickListener(new OnClick());// 跳过方法的调用
						} else {
							iv_jump_button.setVisibility(View.GONE);
						}

						// A taxPersonBean extra means edit mode. Its type id is copied into
						// payer_typeid, so submitting without tapping a type keeps the existing
						// type.
						TaxPersonBean taxPerson = (TaxPersonBean) intent.getSerializableExtra("taxPersonBean");
						if (taxPerson != null) {
							payer_typeid = taxPerson.getPayerTypeid();
							// In edit mode the two delete icons stay disabled, so taps on them do
							// nothing even when they are visible.
							iv_Tax_Delete.setEnabled(false);
							iv_Recognition_Delete.setEnabled(false);
						}
						// Each item's "type_id" and "type_title" go into a fresh bean. The list
						// keeps the server's order, and that order decides which view shows each
						// type.
						taxPersonBeanList = new ArrayList<TaxPersonBean>();
						for (int i = 0; i < jsonArray.length(); i++) {
							TaxPersonBean taxPersonBean = new TaxPersonBean();
							JSONObject jsonArrayObj = (JSONObject) jsonArray.opt(i);
							typeId = jsonArrayObj.optString("type_id");
							typeTitle = jsonArrayObj.optString("type_title");
							taxPersonBean.setPayerTypeid(typeId);// id
							taxPersonBean.setPayerType(typeTitle);// 名字
							taxPersonBeanList.add(taxPersonBean);
						}
						// The branch is picked by list size, and each branch shows one view per
						// type and hides the rest. Example: with 4 types, indices 0 to 3 fill
						// tv_Taxer, tv_JuridicalPerson, tv_TaxManage and tv_FinanceResponsible in
						// that order, while tv_Others and tv_Otherss are hidden.
						if (taxPersonBeanList.size() == 1) {
							tv_Taxer.setText(taxPersonBeanList.get(0).getPayerType().toString());
							if (taxPerson != null) {
								bindId = taxPerson.getBindId();
								et_BoundTaxer.setText(taxPerson.getCompanyName());
								et_Recognition.setText(taxPerson.getIdentity());
								et_Realname.setText(taxPerson.getRealName());
								// 1状态
								if (taxPersonBeanList.get(0).getPayerTypeid().toString().equals(taxPerson.getPayerTypeid().toString())) {
									tv_Taxer.setTextColor(getResources().getColor(R.color.white));
									tv_Taxer.setBackgroundResource(R.drawable.binding_identity_select);
								}
							}
							tv_JuridicalPerson.setVisibility(View.GONE);
							tv_TaxManage.setVisibility(View.GONE);
							tv_FinanceResponsible.setVisibility(View.GONE);
							tv_Others.setVisibility(View.GONE);
							tv_Otherss.setVisibility(View.GONE);
						} else if (taxPersonBeanList.size() == 2) {
							tv_Taxer.setText(taxPersonBeanList.get(0).getPayerType().toString());
							tv_JuridicalPerson.setText(taxPersonBeanList.get(1).getPayerType().toString());
							if (taxPerson != null) {
								bindId = taxPerson.getBindId();
								et_BoundTaxer.setText(taxPerson.getCompanyName());
								et_Recognition.setText(taxPerson.getIdentity());
								et_Realname.setText(taxPerson.getRealName());
								// 1状态
								if (taxPersonBeanList.get(0).getPayerTypeid().toString().equals(taxPerson.getPayerTypeid().toString())) {
									tv_Taxer.setTextColor(getResources().getColor(R.color.white));
									tv_Taxer.setBackgroundResource(R.drawable.binding_identity_select);
									// 2状态
								} else if (taxPersonBeanList.get(1).getPayerTypeid().toString().equals(taxPerson.getPayerTypeid().toString())) {
									tv_JuridicalPerson.setTextColor(getResources().getColor(R.color.white));
									tv_JuridicalPerson.setBackgroundResource(R.drawable.binding_identity_select);
								}
							}
							tv_TaxManage.setVisibility(View.GONE);
							tv_FinanceResponsible.setVisibility(View.GONE);
							tv_Others.setVisibility(View.GONE);
							tv_Otherss.setVisibility(View.GONE);
						} else if (taxPersonBeanList.size() == 3) {
							tv_Taxer.setText(taxPersonBeanList.get(0).getPayerType().toString());
							tv_JuridicalPerson.setText(taxPersonBeanList.get(1).getPayerType().toString());
							tv_TaxManage.setText(taxPersonBeanList.get(2).getPayerType().toString());
							if (taxPerson != null) {
								bindId = taxPerson.getBindId();
								et_BoundTaxer.setText(taxPerson.getCompanyName());
								et_Recognition.setText(taxPerson.getIdentity());
								et_Realname.setText(taxPerson.getRealName());
								// 1状态
								if (taxPersonBeanList.get(0).getPayerTypeid().toString().equals(taxPerson.getPayerTypeid().toString())) {
									tv_Taxer.setTextColor(getResources().getColor(R.color.white));
									tv_Taxer.setBackgroundResource(R.drawable.binding_identity_select);
									// 2状态
								} else if (taxPersonBeanList.get(1).getPayerTypeid().toString().equals(taxPerson.getPayerTypeid().toString())) {
									tv_JuridicalPerson.setTextColor(getResources().getColor(R.color.white));
									tv_JuridicalPerson.setBackgroundResource(R.drawable.binding_identity_select);
									// 3状态
								} else if (taxPersonBeanList.get(2).getPayerTypeid().toString().equals(taxPerson.getPayerTypeid().toString())) {
									tv_TaxManage.setTextColor(getResources().getColor(R.color.white));
									tv_TaxManage.setBackgroundResource(R.drawable.binding_identity_select);
								}
							}
							tv_FinanceResponsible.setVisibility(View.GONE);
							tv_Others.setVisibility(View.GONE);
							tv_Otherss.setVisibility(View.GONE);
							// Among the size branches, only the three-type case also hides
							// linear_two, along with the three unused views.
							linear_two.setVisibility(View.GONE);
						} else if (taxPersonBeanList.size() == 4) {

							tv_Taxer.setText(taxPersonBeanList.get(0).getPayerType().toString());
							tv_JuridicalPerson.setText(taxPersonBeanList.get(1).getPayerType().toString());
							tv_TaxManage.setText(taxPersonBeanList.get(2).getPayerType().toString());
							tv_FinanceResponsible.setText(taxPersonBeanList.get(3).getPayerType().toString());
							if (taxPerson != null) {
								bindId = taxPerson.getBindId();
								et_BoundTaxer.setText(taxPerson.getCompanyName());
								et_Recognition.setText(taxPerson.getIdentity());
								et_Realname.setText(taxPerson.getRealName());
								// 1状态
								if (taxPersonBeanList.get(0).getPayerTypeid().toString().equals(taxPerson.getPayerTypeid().toString())) {
									tv_Taxer.setTextColor(getResources().getColor(R.color.white));
									tv_Taxer.setBackgroundResource(R.drawable.binding_identity_select);
									// 2状态
								} else if (taxPersonBeanList.get(1).getPayerTypeid().toString().equals(taxPerson.getPayerTypeid().toString())) {
									tv_JuridicalPerson.setTextColor(getResources().getColor(R.color.white));
									tv_JuridicalPerson.setBackgroundResource(R.drawable.binding_identity_select);
									// 3状态
								} else if (taxPersonBeanList.get(2).getPayerTypeid().toString().equals(taxPerson.getPayerTypeid().toString())) {
									tv_TaxManage.setTextColor(getResources().getColor(R.color.white));
									tv_TaxManage.setBackgroundResource(R.drawable.binding_identity_select);
									// 4状态
								} else if (taxPersonBeanList.get(3).getPayerTypeid().toString().equals(taxPerson.getPayerTypeid().toString())) {
									tv_FinanceResponsible.setTextColor(getResources().getColor(R.color.white));
									tv_FinanceResponsible.setBackgroundResource(R.drawable.binding_identity_select);
								}
							}
							tv_Others.setVisibility(View.GONE);
							tv_Otherss.setVisibility(View.GONE);

						} else if (taxPersonBeanList.size() == 5) {
							tv_Taxer.setText(taxPersonBeanList.get(0).getPayerType().toString());
							tv_JuridicalPerson.setText(taxPersonBeanList.get(1).getPayerType().toString());
							tv_TaxManage.setText(taxPersonBeanList.get(2).getPayerType().toString());
							tv_FinanceResponsible.setText(taxPersonBeanList.get(3).getPayerType().toString());
							tv_Others.setText(taxPersonBeanList.get(4).getPayerType().toString());
							if (taxPerson != null) {
								bindId = taxPerson.getBindId();
								if (taxPersonBeanList.get(0).getPayerTypeid().toString().equals(taxPerson.getPayerTypeid().toString())) {// 1状态
									tv_Taxer.setTextColor(getResources().getColor(R.color.white));
									tv_Taxer.setBackgroundResource(R.drawable.binding_identity_select);
								} else if (taxPersonBeanList.get(1).getPayerTypeid().toString().equals(taxPerson.getPayerTypeid().toString())) {// 2状态
									tv_JuridicalPerson.setTextColor(getResources().getColor(R.color.white));
									tv_JuridicalPerson.setBackgroundResource(R.drawable.binding_identity_select);
								} else if (taxPersonBeanList.get(2).getPayerTypeid().toString().equals(taxPerson.getPayerTypeid().toString())) {// 3状态
									tv_TaxManage.setTextColor(getResources().getColor(R.color.white));
									tv_TaxManage.setBackgroundResource(R.drawable.binding_identity_select);
								} else if (taxPersonBeanList.get(3).getPayerTypeid().toString().equals(taxPerson.getPayerTypeid().toString())) {// 4状态
									tv_FinanceResponsible.setTextColor(getResources().getColor(R.color.white));
									tv_FinanceResponsible.setBackgroundResource(R.drawable.binding_identity_select);
								} else if (taxPersonBeanList.get(4).getPayerTypeid().toString().equals(taxPerson.getPayerTypeid().toString())) {// 5状态
									tv_Others.setTextColor(getResources().getColor(R.color.white));
									tv_Others.setBackgroundResource(R.drawable.binding_identity_select);
								}
								// Here the form is filled after the highlight check, where the
								// other branches fill it first. Both steps read only taxPerson, so
								// the result is the same.
								et_BoundTaxer.setText(taxPerson.getCompanyName());
								et_Recognition.setText(taxPerson.getIdentity());
								et_Realname.setText(taxPerson.getRealName());
							}
							tv_Otherss.setVisibility(View.GONE);
						} else if (taxPersonBeanList.size() >= 6) {
							tv_Taxer.setText(taxPersonBeanList.get(0).getPayerType().toString());
							tv_JuridicalPerson.setText(taxPersonBeanList.get(1).getPayerType().toString());
							tv_TaxManage.setText(taxPersonBeanList.get(2).getPayerType().toString());
							tv_FinanceResponsible.setText(taxPersonBeanList.get(3).getPayerType().toString());
							tv_Others.setText(taxPersonBeanList.get(4).getPayerType().toString());
							tv_Otherss.setText(taxPersonBeanList.get(5).getPayerType().toString());
							if (taxPerson != null) {
								bindId = taxPerson.getBindId();
								et_BoundTaxer.setText(taxPerson.getCompanyName());
								et_Recognition.setText(taxPerson.getIdentity());
								et_Realname.setText(taxPerson.getRealName());
								if (taxPersonBeanList.get(0).getPayerTypeid().toString().equals(taxPerson.getPayerTypeid().toString())) {// 1状态
									tv_Taxer.setTextColor(getResources().getColor(R.color.white));
									tv_Taxer.setBackgroundResource(R.drawable.binding_identity_select);
								} else if (taxPersonBeanList.get(1).getPayerTypeid().toString().equals(taxPerson.getPayerTypeid().toString())) {// 2状态
									tv_JuridicalPerson.setTextColor(getResources().getColor(R.color.white));
									tv_JuridicalPerson.setBackgroundResource(R.drawable.binding_identity_select);
								} else if (taxPersonBeanList.get(2).getPayerTypeid().toString().equals(taxPerson.getPayerTypeid().toString())) {// 3状态
									tv_TaxManage.setTextColor(getResources().getColor(R.color.white));
									tv_TaxManage.setBackgroundResource(R.drawable.binding_identity_select);
								} else if (taxPersonBeanList.get(3).getPayerTypeid().toString().equals(taxPerson.getPayerTypeid().toString())) {// 4状态
									tv_FinanceResponsible.setTextColor(getResources().getColor(R.color.white));
									tv_FinanceResponsible.setBackgroundResource(R.drawable.binding_identity_select);
								} else if (taxPersonBeanList.get(4).getPayerTypeid().toString().equals(taxPerson.getPayerTypeid().toString())) {// 5状态
									tv_Others.setTextColor(getResources().getColor(R.color.white));
									tv_Others.setBackgroundResource(R.drawable.binding_identity_select);
								} else if (taxPersonBeanList.get(5).getPayerTypeid().toString().equals(taxPerson.getPayerTypeid().toString())) {// 6状态
									tv_Otherss.setTextColor(getResources().getColor(R.color.white));
									tv_Otherss.setBackgroundResource(R.drawable.binding_identity_select);
								}
							}
						}
						// Any field that holds text after pre-filling (edit mode) is made
						// non-focusable, so the company name and identifier cannot be changed.
						// Empty fields stay editable.
						if (!TextUtils.isEmpty(et_BoundTaxer.getText().toString())) {
							// 设置EditText不可编辑
							et_BoundTaxer.setFocusable(false);
						}
						if (!TextUtils.isEmpty(et_Recognition.getText().toString())) {
							// 设置EditText不可编辑
							et_Recognition.setFocusable(false);
						}
					}
				} else if (jsonObj.optInt("code", -1) == 0 && netFlag == 2) {
					// Stores in preferences that the account now has a binding. The returned
					// bind_id is kept in serverBindId.
					spUtils.setValue("ifBinding", true);
					serverBindId = jsonObj.optString("bind_id"); // 服务器返回的绑定id
					if (!TextUtils.isEmpty(tagMessageFragment) && tagMessageFragment.equals("1")) {
						MainActivity.activity.mTabHost.setCurrentTab(1);
					} else {
						// 目的界面。
						Intent intent = new Intent(getApplicationContext(), UserCenterBoundTaxerResultActivity.class);
						intent.putExtra("flag", flag);
						// Flag "1" starts the result screen. Otherwise the intent is returned to
						// the caller with result code 1, and finish below delivers it.
						if (!TextUtils.isEmpty(flag) && flag.equals("1")) {
							startActivity(intent);
						} else {
							setResult(1, intent);
						}
					}
					// The transition and the toast run before finish(), so the toast is shown
					// against this activity's context.
					overridePendingTransition(R.anim.in, R.anim.out);
					Util.toastDialog(UserCenterBoundTaxerActivity.this, "绑定成功", R.drawable.success, Toast.LENGTH_SHORT);
					finish(); // 退出activity
				} else if (jsonObj.optInt("code", -1) == 0 && netFlag == 3) {
					{
						// Any result screen already open is finished first, so only the new result
						// screen remains after an update.
						if (UserCenterBoundTaxerResultActivity.activity != null) {
							UserCenterBoundTaxerResultActivity.activity.finish();
						}
						Intent intent = new Intent(getApplicationContext(), UserCenterBoundTaxerResultActivity.class);
						intent.putExtra("flag", flag);
						startActivity(intent);
					}

					overridePendingTransition(R.anim.in, R.anim.out);
					Util.toastDialog(UserCenterBoundTaxerActivity.this, "修改成功", R.drawable.success, Toast.LENGTH_SHORT);
					finish(); // 退出activity
				} else {
					// Reached for any non-zero code, and also for code 0 when netFlag matches none
					// of the three cases. The server's "message" is shown as an error toast.
					Util.toastDialog(UserCenterBoundTaxerActivity.this, jsonObj.optString("message"), R.drawable.error, Toast.LENGTH_SHORT);
				}
			}
		};
	}

	/** 请求失败的监听器 */
	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Each network failure logs, closes any progress dialog, and passes the error to
				// UIHelper for the user-facing tip.
				Logger.d("ysyc map", "error"); // error
				UIHelper.dissmissProgressDialog(pdDialog); // 取消
				UIHelper.noNetworkTip(getApplicationContext(), error);// 为通信异常
			}
		};
	}

	@Override
	public void back(View view) {
		// Closes the register and login screens if they are still alive, so going back does not
		// return to them.
		if (UserCenterRegisterActivity.activity != null) {
			UserCenterRegisterActivity.activity.finish();
		}
		if (UserCenterLoginActivity.activity != null) {
			UserCenterLoginActivity.activity.finish();
		}

		// The "tag" extra picks the MainActivity tab. Tag "1" goes to tab 1. Otherwise result code
		// 6 is set and tab 3 is selected, but only if MainActivity is still alive.
		if (!TextUtils.isEmpty(tagMessageFragment) && tagMessageFragment.equals("1")) {
			MainActivity.activity.mTabHost.setCurrentTab(1);
		} else {
			setResult(6);
			if (MainActivity.activity != null) {
				MainActivity.activity.mTabHost.setCurrentTab(3);
			}
		}
		finishActivity();
	}

	/** 网络线程 */
	class NetThread extends Thread {
		/**
		 * 1 fetches taxpayer types, 2 binds a new taxpayer, 3 updates the binding identified by
		 * bindId. Any other value sends nothing.
		 */
		private int tag = 0;

		public NetThread(int tag) {
			this.tag = tag;
		}

		@Override
		public void run() {
			super.run();
			if (tag == 1) { // 获取纳税人类型
				// netFlag must be set before the request is queued, because the success listener
				// reads it to route the reply.
				netFlag = 1;
				Map<String, String> map = new HashMap<String, String>();
				map.put("access_token", access_token);
				EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), "/v2/Tax/get_taxpayer_type"), requestSuccessListener(),
						requestErrorListener(), map);
				RequestManager.addRequest(request);
			} else if (tag == 2) { // 绑定纳税人
				netFlag = 2;
				Map<String, String> map = new HashMap<String, String>();
				map.put("access_token", access_token);
				map.put("user_id", userServerId);
				map.put("artificial_person", realName);
				map.put("company_name", companyName);
				map.put("identifier", identifier);
				// A null type id is sent as an empty string. For example, a bind with no type
				// tapped and no existing binding posts payer_typeid="".
				map.put("payer_typeid", payer_typeid == null ? "" : payer_typeid);
				EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), "/v2/Tax/taxpayer_binding"), requestSuccessListener(),
						requestErrorListener(), map);
				RequestManager.addRequest(request);
			} else if (tag == 3) { // 修改纳税人
				netFlag = 3;
				Map<String, String> map = new HashMap<String, String>();
				map.put("access_token", access_token);
				// An update is keyed by bind_id from the existing binding rather than by user_id.
				// The other form fields match the bind request.
				map.put("bind_id", bindId);
				map.put("artificial_person", realName);
				map.put("company_name", companyName);
				map.put("identifier", identifier);
				map.put("payer_typeid", payer_typeid == null ? "" : payer_typeid);
				EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), "/v2/Tax/update_taxpayer_binding"), requestSuccessListener(),
						requestErrorListener(), map);
				RequestManager.addRequest(request);
			}
		}
	}

	/** 点击事件 */
	class OnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.tv_taxer) { // 纳税人
				// Each type branch takes the id at that view's fixed list index (here 0). It then
				// paints the tapped view white on the select background and resets the other five
				// to black on the plain background. Each branch needs the list to have loaded with
				// at least index+1 entries.
				payer_typeid = taxPersonBeanList.get(0).getPayerTypeid(); // 得到纳税人的类型
				tv_Taxer.setTextColor(getResources().getColor(R.color.white));
				tv_JuridicalPerson.setTextColor(getResources().getColor(R.color.black));// 法人代表
				tv_FinanceResponsible.setTextColor(getResources().getColor(R.color.black));// 财务负责人
				tv_TaxManage.setTextColor(getResources().getColor(R.color.black));// 办税人
				tv_Others.setTextColor(getResources().getColor(R.color.black));// 代理机构纳税人
				tv_Taxer.setBackgroundResource(R.drawable.binding_identity_select);
				tv_JuridicalPerson.setBackgroundResource(R.drawable.binding_identity);
				tv_FinanceResponsible.setBackgroundResource(R.drawable.binding_identity);
				tv_TaxManage.setBackgroundResource(R.drawable.binding_identity);
				tv_Others.setBackgroundResource(R.drawable.binding_identity);
				tv_Otherss.setTextColor(getResources().getColor(R.color.black));
				tv_Otherss.setBackgroundResource(R.drawable.binding_identity);
			} else if (v.getId() == R.id.tv_juridical_person) { // 法人代表
				payer_typeid = taxPersonBeanList.get(1).getPayerTypeid(); // 得到纳税人的类型
				tv_JuridicalPerson.setTextColor(getResources().getColor(R.color.white));
				tv_Taxer.setTextColor(getResources().getColor(R.color.black));// 纳税人
				tv_FinanceResponsible.setTextColor(getResources().getColor(R.color.black));// 财务负责人
				tv_TaxManage.setTextColor(getResources().getColor(R.color.black));// 办税人
				tv_Others.setTextColor(getResources().getColor(R.color.black));// 代理机构纳税人
				tv_Taxer.setBackgroundResource(R.drawable.binding_identity);
				tv_JuridicalPerson.setBackgroundResource(R.drawable.binding_identity_select);
				tv_FinanceResponsible.setBackgroundResource(R.drawable.binding_identity);
				tv_TaxManage.setBackgroundResource(R.drawable.binding_identity);
				tv_Others.setBackgroundResource(R.drawable.binding_identity);
				tv_Otherss.setTextColor(getResources().getColor(R.color.black));
				tv_Otherss.setBackgroundResource(R.drawable.binding_identity);
			} else if (v.getId() == R.id.tv_tax_manage) { // 办税人
				payer_typeid = taxPersonBeanList.get(2).getPayerTypeid(); // 得到纳税人的类型
				tv_TaxManage.setTextColor(getResources().getColor(R.color.white));
				tv_Taxer.setTextColor(getResources().getColor(R.color.black));// 纳税人
				tv_FinanceResponsible.setTextColor(getResources().getColor(R.color.black));// 财务负责人
				tv_JuridicalPerson.setTextColor(getResources().getColor(R.color.black));// 法人代表
				tv_Others.setTextColor(getResources().getColor(R.color.black));// 代理机构纳税人
				tv_Taxer.setBackgroundResource(R.drawable.binding_identity);
				tv_JuridicalPerson.setBackgroundResource(R.drawable.binding_identity);
				tv_FinanceResponsible.setBackgroundResource(R.drawable.binding_identity);
				tv_Others.setBackgroundResource(R.drawable.binding_identity);
				tv_TaxManage.setBackgroundResource(R.drawable.binding_identity_select);
				tv_Otherss.setTextColor(getResources().getColor(R.color.black));
				tv_Otherss.setBackgroundResource(R.drawable.binding_identity);
			} else if (v.getId() == R.id.tv_finance_responsible) { // 财务负责人
				payer_typeid = taxPersonBeanList.get(3).getPayerTypeid(); // 得到纳税人的类型
				tv_FinanceResponsible.setTextColor(getResources().getColor(R.color.white));
				tv_Taxer.setTextColor(getResources().getColor(R.color.black));// 纳税人
				tv_TaxManage.setTextColor(getResources().getColor(R.color.black));// 办税人
				tv_JuridicalPerson.setTextColor(getResources().getColor(R.color.black));// 法人代表
				tv_Others.setTextColor(getResources().getColor(R.color.black));// 代理机构纳税人
				tv_Taxer.setBackgroundResource(R.drawable.binding_identity);
				tv_JuridicalPerson.setBackgroundResource(R.drawable.binding_identity);
				tv_FinanceResponsible.setBackgroundResource(R.drawable.binding_identity_select);
				tv_TaxManage.setBackgroundResource(R.drawable.binding_identity);
				tv_Others.setBackgroundResource(R.drawable.binding_identity);
				tv_Otherss.setTextColor(getResources().getColor(R.color.black));
				tv_Otherss.setBackgroundResource(R.drawable.binding_identity);
			} else if (v.getId() == R.id.tv_others) { // 代理机构纳税人
				payer_typeid = taxPersonBeanList.get(4).getPayerTypeid(); // 得到纳税人的类型
				tv_Others.setTextColor(getResources().getColor(R.color.white));
				tv_Taxer.setTextColor(getResources().getColor(R.color.black));// 纳税人
				tv_FinanceResponsible.setTextColor(getResources().getColor(R.color.black));// 财务负责人
				tv_TaxManage.setTextColor(getResources().getColor(R.color.black));// 办税人
				tv_JuridicalPerson.setTextColor(getResources().getColor(R.color.black));// 法人代表
				tv_Taxer.setBackgroundResource(R.drawable.binding_identity);
				tv_JuridicalPerson.setBackgroundResource(R.drawable.binding_identity);
				tv_FinanceResponsible.setBackgroundResource(R.drawable.binding_identity);
				tv_TaxManage.setBackgroundResource(R.drawable.binding_identity);
				tv_Others.setBackgroundResource(R.drawable.binding_identity_select);
				tv_Otherss.setTextColor(getResources().getColor(R.color.black));
				tv_Otherss.setBackgroundResource(R.drawable.binding_identity);
			} else if (v.getId() == R.id.tv_otherss) { // 其他
				payer_typeid = taxPersonBeanList.get(5).getPayerTypeid(); // 得到纳税人的类型
				tv_Otherss.setTextColor(getResources().getColor(R.color.white));
				tv_Others.setTextColor(getResources().getColor(R.color.black));// 代理机构纳税人
				tv_Taxer.setTextColor(getResources().getColor(R.color.black));// 纳税人
				tv_FinanceResponsible.setTextColor(getResources().getColor(R.color.black));// 财务负责人
				tv_TaxManage.setTextColor(getResources().getColor(R.color.black));// 办税人
				tv_JuridicalPerson.setTextColor(getResources().getColor(R.color.black));// 法人代表
				tv_Taxer.setBackgroundResource(R.drawable.binding_identity);
				tv_JuridicalPerson.setBackgroundResource(R.drawable.binding_identity);
				tv_FinanceResponsible.setBackgroundResource(R.drawable.binding_identity);
				tv_TaxManage.setBackgroundResource(R.drawable.binding_identity);
				tv_Others.setBackgroundResource(R.drawable.binding_identity);
				tv_Otherss.setBackgroundResource(R.drawable.binding_identity_select);
			} else if (v.getId() == R.id.iv_binding_button) { // 绑定按钮
				// Values are read when the button is tapped and stored in fields, because
				// NetThread reads them later on its own thread.
				companyName = et_BoundTaxer.getText().toString(); // 纳税人名字
				realName = et_Realname.getText().toString(); // 法人姓名
				identifier = et_Recognition.getText().toString(); // 识别号
				// 判断name，art，identifier是否为空
				if (TextUtils.isEmpty(companyName)) { // name
					Util.toastDialog(UserCenterBoundTaxerActivity.this, "请填写纳税人名称", R.drawable.error, Toast.LENGTH_SHORT);
				} else if (TextUtils.isEmpty(identifier)) {
					Util.toastDialog(UserCenterBoundTaxerActivity.this, "请填写识别号", R.drawable.error, Toast.LENGTH_SHORT);
				} else if (TextUtils.isEmpty(realName)) {
					Util.toastDialog(UserCenterBoundTaxerActivity.this, "请填写法人姓名", R.drawable.error, Toast.LENGTH_SHORT);
				} else if (bindId == null) {// 判断应该哪个请求
					// The dialog is built only once. Its message, "binding" or "updating", comes
					// from whichever path created it first, and later taps reuse that instance.
					if (pdDialog == null) {
						pdDialog = new ProgressDialog(UserCenterBoundTaxerActivity.this);
						pdDialog.setMessage("正在绑定...");
						pdDialog.setCancelable(false);
						pdDialog.setIndeterminate(false);
						pdDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						pdDialog.show();
						new Thread(new NetThread(2)).start();
					} else if (!pdDialog.isShowing()) {
						pdDialog.show();
						new Thread(new NetThread(2)).start();
					}
				} else if (bindId != null) {
					if (pdDialog == null) {
						pdDialog = new ProgressDialog(UserCenterBoundTaxerActivity.this);
						pdDialog.setMessage("正在修改...");
						pdDialog.setCancelable(false);
						pdDialog.setIndeterminate(false);
						pdDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						pdDialog.show();
						new Thread(new NetThread(3)).start();
					} else if (!pdDialog.isShowing()) {
						pdDialog.show();
						new Thread(new NetThread(3)).start();
					}
				}
			} else if (v.getId() == R.id.iv_jump_button) { // 跳过按钮
				// Skipping opens the result screen with flag "11" and leaves this activity on the
				// back stack.
				Intent intent = new Intent(getApplicationContext(), UserCenterBoundTaxerResultActivity.class);
				intent.putExtra("flag", "11");
				startActivity(intent);
				overridePendingTransition(R.anim.in, R.anim.out);
			}
		}
	}

	/** EditText框的焦点改变事件 */
	class OnFocusChange implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			// The same focus rules apply to both fields in mirror form. A field that gains focus
			// shows its own delete icon if it has text, and hides the other field's icon when that
			// field has text and no focus. A field that loses focus shows the other field's icon
			// if the other field has text and focus, and otherwise hides its own icon.
			if (view.getId() == R.id.et_bound_taxer) {
				if (hasFocus) { // 绑定纳税人
					if (!TextUtils.isEmpty(et_BoundTaxer.getText().toString())) {
						iv_Tax_Delete.setVisibility(View.VISIBLE);
					}
					if (!TextUtils.isEmpty(et_Recognition.getText().toString()) && !et_Recognition.isFocused()) {
						iv_Recognition_Delete.setVisibility(View.GONE);
					}
				} else {
					if (!TextUtils.isEmpty(et_Recognition.getText().toString()) && et_Recognition.isFocused()) { // 识别号
						iv_Recognition_Delete.setVisibility(View.VISIBLE);
					} else {
						iv_Tax_Delete.setVisibility(View.GONE);
					}
				}
			} else if (view.getId() == R.id.et_recognition) {
				if (hasFocus) { // 识别号
					if (!TextUtils.isEmpty(et_Recognition.getText().toString())) {
						iv_Recognition_Delete.setVisibility(View.VISIBLE);
					}
					if (!TextUtils.isEmpty(et_BoundTaxer.getText().toString()) && !et_BoundTaxer.isFocused()) {
						iv_Tax_Delete.setVisibility(View.GONE);
					}
				} else {
					if (!TextUtils.isEmpty(et_BoundTaxer.getText().toString()) && et_BoundTaxer.isFocused()) { // 绑定纳税人
						iv_Tax_Delete.setVisibility(View.VISIBLE);
					} else {
						iv_Recognition_Delete.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/** 根据EditText框的输入的内容动态显示按钮 */
	class TextWatcher_Enum implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Both fields share this watcher, so it acts on whichever field has focus rather than
			// on the field that changed. Text set in code on an unfocused field, such as edit-mode
			// pre-filling, never shows a delete icon.
			if (et_BoundTaxer.isFocused()) {
				if (!TextUtils.isEmpty(et_BoundTaxer.getText().toString())) {
					iv_Tax_Delete.setVisibility(View.VISIBLE);
				} else {
					iv_Tax_Delete.setVisibility(View.GONE);
				}
			}
			if (et_Recognition.isFocused()) {
				if (!TextUtils.isEmpty(et_Recognition.getText().toString())) {
					iv_Recognition_Delete.setVisibility(View.VISIBLE);
				} else {
					iv_Recognition_Delete.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
}
