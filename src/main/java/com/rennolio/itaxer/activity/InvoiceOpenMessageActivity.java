/*
 * Shows one of four input forms, chosen by the integer extra "flag", and collects the party and
 * freight details the chosen form asks for. Values received from the previous screen are kept in
 * fields by onCreate. onClick checks the visible fields in a fixed order and forwards both the
 * typed values and the received values to InvoiceOpenSureActivity. The queryXxxDatabase methods
 * open a drop-down list of names loaded through InvoiceOpenService, and tapping a row copies that
 * name into the matching field. The flag, the shared popupName and the shared lists field tie
 * these paths together, so onCreate must finish before any click or popup is handled.
 */
package com.rennolio.itaxer.activity;

import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennolio.itaxer.adapter.CommonAdapter;
import com.rennolio.itaxer.adapter.ViewHolder;
import com.rennolio.itaxer.bean.InvoiceBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.dao.InvoiceOpenService;
import com.rennolio.itaxer.util.Util;

import java.util.List;

/**
 * Only the sure icon is registered with this listener in init, so onClick only acts on
 * R.id.iv_sure and ignores any other id.
 */
public class InvoiceOpenMessageActivity extends BaseActivity implements OnClickListener{
	/**
	 * 申请人
	 */
	private String applyer;
	/**
	 * 申请人识别号
	 */
	private String applyer_number;
	/**
	 * 事由
	 */
	private String sqly;
	/**
	 * 发票种类
	 */
	private String invoice_type;
	/**
	 * 开票类型标识，决定使用的布局和校验项
	 */
	private int flag;
	/**
	 * 合计金额
	 */
	private String hjje;
	/**
	 * 合计税额
	 */
	private String hjse;
	/**
	 * 商品和服务名称
	 */
	private String goods;
	/**
	 * Read in onCreate from the extra "listInvoiceBeans" with a cast to Object[], and forwarded
	 * unchanged under the different key "objs". It is null when the incoming intent has no such
	 * extra. A Serializable extra of any other type makes the cast throw ClassCastException.
	 */
	private Object[] objs = null;
	
	/**
	 * Root of the layout inflated for the current flag. The same instance is passed to
	 * setContentView and to init, so every findViewById in init searches this tree.
	 */
	private View view;
	private LayoutInflater inflater;
	/**
	 * The confirm control in the title bar. Tapping it starts the validation and forwarding in
	 * onClick.
	 */
	private ImageView iv_sure;
	private TextView tv_title;
	
	/**
	 * The EditText fields fall into groups, and init assigns only the group the current flag uses.
	 * Fields of every other group stay null. Any code that reads them must use the same flag test
	 * as init and onClick.
	 */
	private EditText et_fkf_name;
	private EditText et_skf_name;
	private EditText et_skf_number;
	
	private EditText et_spf_name;
	private EditText et_spf_number;
	private EditText et_spf_address;
	private EditText et_spf_phone;
	private EditText et_spf_bank;
	
	private EditText et_shr_name;
	private EditText et_shr_number;
	private EditText et_fhr_name;
	private EditText et_fhr_number;
	
	private EditText et_cyr_name;
	private EditText et_cyr_number;
	private EditText et_cyr_address;
	private EditText et_cyr_phone;
	private EditText et_cyr_bank;
	
	private EditText et_ghf_name;
	private EditText et_ghf_number;
	private EditText et_ghf_address;
	private EditText et_ghf_phone;
	private EditText et_ghf_bank;
	
	private EditText et_xhf_name;
	private EditText et_xhf_number;
	private EditText et_xhf_address;
	private EditText et_xhf_phone;
	private EditText et_xhf_bank;
	
	private EditText et_hy_address;
	private EditText et_hy_type;
	private EditText et_hy_car_number;
	private EditText et_hy_weight;
	/**
	 * One popup reference shared by all nine pop methods. Each call replaces it with a new window.
	 * Each item-click handler dismisses whatever popupName holds at tap time, which is the most
	 * recently opened window.
	 */
	private PopupWindow popupName;
	
	/**
	 * Rows of the most recent name lookup. Each pop method overwrites it, and its item-click
	 * handler indexes into it by the tapped position.
	 */
	private List<InvoiceBean> lists;
	/**
	 * Static reference to the live instance, assigned in init so that code outside this class can
	 * reach the current screen. It keeps pointing at this object until something else overwrites
	 * it.
	 */
	public static InvoiceOpenMessageActivity activity = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The superclass setup runs before any extra is read or any layout is inflated.
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		applyer = intent.getStringExtra("applyer");
		objs = (Object[]) intent.getSerializableExtra("listInvoiceBeans");
		applyer_number = intent.getStringExtra("applyer_number");
		sqly = intent.getStringExtra("sqly");
		invoice_type = intent.getStringExtra("invoice_type");
		// An absent "flag" extra reads as 0. Zero matches none of the explicit cases below, so it
		// selects the last layout, just as any value above 4 would.
		flag = intent.getIntExtra("flag",0);
		goods = intent.getStringExtra("goods");
		// hjje and hjse are passed along as strings. This class never parses them, so any text,
		// including null, reaches the next screen unchanged.
		hjje = intent.getStringExtra("hjje");
		hjse = intent.getStringExtra("hjse");
		inflater = getLayoutInflater();
		// The flag maps to a layout: 1 or 2 uses invoice_open_message, 3 uses the add-tax
		// dedicated form, 4 uses the goods common form, and every other value uses the goods
		// dedicated form. For example, flag 7 or an absent flag (0) takes the last branch. init
		// and onClick repeat this exact split, so the three must be changed together.
		if (flag==1||flag==2) {
			view = inflater.inflate(R.layout.invoice_open_message,null);
		}else if (flag==3) {
			view = inflater.inflate(R.layout.invoice_open_add_tax_dedicated_message,null);
		}else if(flag==4){
			view = inflater.inflate(R.layout.invoice_open_goods_common_message,null);
		}else {
			view = inflater.inflate(R.layout.invoice_open_goods_dedicated_message,null);
		}
		// The content view must be set before init and before any popup opens. The pop methods
		// call the activity's own findViewById, which only finds anchors once this view is
		// attached.
		setContentView(view);
		init(view);
	}
	
	private void init(View view) {
		// Assigned on every init call, so a newer instance replaces an older one in the static
		// field.
		activity = this;
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		iv_sure = (ImageView) view.findViewById(R.id.iv_sure);
		// The title is set in code, so every one of the four layouts shows the same heading.
		tv_title.setText("发票代开");
		iv_sure.setOnClickListener(this);
		// Looks up only the views present in the chosen layout. An id missing from that layout
		// would give a null field, and onClick would then throw on getText for that field.
		if (flag==1||flag==2) {
			et_fkf_name = (EditText) view.findViewById(R.id.et_fkf_name);
			et_skf_name = (EditText) view.findViewById(R.id.et_skf_name);
			et_skf_number = (EditText) view.findViewById(R.id.et_skf_number);
		}else if(flag==3){
			// Flag 3 uses two five-field groups, one for each side of the sale: name, identifier,
			// address, phone and bank account.
			et_ghf_name = (EditText) view.findViewById(R.id.et_ghf_name);
			et_ghf_number = (EditText) view.findViewById(R.id.et_ghf_number);
			et_ghf_address = (EditText) view.findViewById(R.id.et_ghf_address);
			et_ghf_phone = (EditText) view.findViewById(R.id.et_ghf_phone);
			et_ghf_bank = (EditText) view.findViewById(R.id.et_ghf_bank);
			
			et_xhf_name = (EditText) view.findViewById(R.id.et_xhf_name);
			et_xhf_number = (EditText) view.findViewById(R.id.et_xhf_number);
			et_xhf_address = (EditText) view.findViewById(R.id.et_xhf_address);
			et_xhf_phone = (EditText) view.findViewById(R.id.et_xhf_phone);
			et_xhf_bank = (EditText) view.findViewById(R.id.et_xhf_bank);
		}else if(flag==4){
			// Flag 4 uses a smaller set: carrier name and number, recipient name, consignee and
			// consignor names, and the four freight fields. The address, phone and bank fields for
			// carrier and recipient stay null in this case.
			et_cyr_name = (EditText) view.findViewById(R.id.et_cyr_name);
			et_cyr_number = (EditText) view.findViewById(R.id.et_cyr_number);
			
			et_spf_name = (EditText) view.findViewById(R.id.et_spf_name);
			
			et_shr_name = (EditText) view.findViewById(R.id.et_shr_name);
			
			et_fhr_name = (EditText) view.findViewById(R.id.et_fhr_name);
			
			et_hy_address = (EditText) view.findViewById(R.id.et_hy_address);
			et_hy_type = (EditText) view.findViewById(R.id.et_hy_type);
			et_hy_car_number = (EditText) view.findViewById(R.id.et_hy_car_number);
			et_hy_weight = (EditText) view.findViewById(R.id.et_hy_weight);
		}else {
			// The fallback case uses the fullest form: five carrier fields, five recipient fields,
			// number fields for consignee and consignor, and the four freight fields.
			et_spf_name = (EditText) view.findViewById(R.id.et_spf_name);
			et_spf_number = (EditText) view.findViewById(R.id.et_spf_number);
			et_spf_address = (EditText) view.findViewById(R.id.et_spf_address);
			et_spf_phone = (EditText) view.findViewById(R.id.et_spf_phone);
			et_spf_bank = (EditText) view.findViewById(R.id.et_spf_bank);
			
			et_cyr_name = (EditText) view.findViewById(R.id.et_cyr_name);
			et_cyr_number = (EditText) view.findViewById(R.id.et_cyr_number);
			et_cyr_address = (EditText) view.findViewById(R.id.et_cyr_address);
			et_cyr_phone = (EditText) view.findViewById(R.id.et_cyr_phone);
			et_cyr_bank = (EditText) view.findViewById(R.id.et_cyr_bank);
			
			et_shr_name = (EditText) view.findViewById(R.id.et_shr_name);
			et_shr_number = (EditText) view.findViewById(R.id.et_shr_number);
			
			et_fhr_name = (EditText) view.findViewById(R.id.et_fhr_name);
			et_fhr_number = (EditText) view.findViewById(R.id.et_fhr_number);
			et_hy_address = (EditText) view.findViewById(R.id.et_hy_address);
			et_hy_type = (EditText) view.findViewById(R.id.et_hy_type);
			et_hy_car_number = (EditText) view.findViewById(R.id.et_hy_car_number);
			et_hy_weight = (EditText) view.findViewById(R.id.et_hy_weight);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the confirm icon is handled. The default case does nothing, so other ids fall
		// through silently.
		switch (v.getId()) {
		case R.id.iv_sure:
			// Every flag branch below assigns a new intent before the shared putExtra calls, so
			// the intent is never null when control reaches those calls.
			Intent intent = null;
			// Each check trims the text and stops at the first empty field. That field's message
			// is shown, the method returns, and no intent is started. For example, if the first
			// field is filled but the second holds only spaces, only the second message appears.
			if (flag==1||flag==2) {
				if(TextUtils.isEmpty(et_fkf_name.getText().toString().trim())){
					Util.toastDialog(InvoiceOpenMessageActivity.this, "付款方名称不能为空!", R.drawable.error, Toast.LENGTH_SHORT);
					return;
				}
				if(TextUtils.isEmpty(et_skf_name.getText().toString().trim())){
					Util.toastDialog(InvoiceOpenMessageActivity.this, "收款方名称不能为空!", R.drawable.error, Toast.LENGTH_SHORT);
					return;
				}
				if(TextUtils.isEmpty(et_skf_number.getText().toString().trim())){
					Util.toastDialog(InvoiceOpenMessageActivity.this, "收款方识别号或证件号!", R.drawable.error, Toast.LENGTH_SHORT);
					return;
				}
				// The intent is built only after every check in this branch has passed.
				intent = new Intent(getApplicationContext(), InvoiceOpenSureActivity.class);
				// In this branch the forwarded values are the same trimmed strings that passed the
				// checks.
				intent.putExtra("fkf_name", et_fkf_name.getText().toString().trim());
				intent.putExtra("skf_name", et_skf_name.getText().toString().trim());
				intent.putExtra("skf_number", et_skf_number.getText().toString().trim());
				
			}else if(flag==3){
				// This check trims the text first, like the checks after it.
				if (TextUtils.isEmpty(et_ghf_name.getText().toString().trim())) {
					Util.toastDialog(InvoiceOpenMessageActivity.this, "购货方名称不能为空!", R.drawable.error, Toast.LENGTH_SHORT);
					return;
				}
				if (TextUtils.isEmpty(et_ghf_number.getText().toString().trim())) {
					Util.toastDialog(InvoiceOpenMessageActivity.this, "购货方识别号或证件号不能为空!", R.drawable.error, Toast.LENGTH_SHORT);
					return;
				}
				if (TextUtils.isEmpty(et_ghf_address.getText().toString().trim())) {
					Util.toastDialog(InvoiceOpenMessageActivity.this, "购货方地址不能为空!", R.drawable.error, Toast.LENGTH_SHORT);
					return;
				}
				if (TextUtils.isEmpty(et_ghf_phone.getText().toString().trim())) {
					Util.toastDialog(InvoiceOpenMessageActivity.this, "购货方电话不能为空!", R.drawable.error, Toast.LENGTH_SHORT);
					return;
				}
				if (TextUtils.isEmpty(et_ghf_bank.getText().toString().trim())) {
					Util.toastDialog(InvoiceOpenMessageActivity.this, "购货方银行账户不能为空!", R.drawable.error, Toast.LENGTH_SHORT);
					return;
				}
				if (TextUtils.isEmpty(et_xhf_name.getText().toString().trim())) {
					Util.toastDialog(InvoiceOpenMessageActivity.this, "销货方名称不能为空!", R.drawable.error, Toast.LENGTH_SHORT);
					return;
				}
				if (TextUtils.isEmpty(et_xhf_number.getText().toString().trim())) {
					Util.toastDialog(InvoiceOpenMessageActivity.this, "销货方识别号或证件号不能为空!", R.drawable.error, Toast.LENGTH_SHORT);
					return;
				}
				if (TextUtils.isEmpty(et_xhf_address.getText().toString().trim())) {
					Util.toastDialog(InvoiceOpenMessageActivity.this, "销货方地址不能为空!", R.drawable.error, Toast.LENGTH_SHORT);
					return;
				}
				if (TextUtils.isEmpty(et_xhf_phone.getText().toString().trim())) {
					Util.toastDialog(InvoiceOpenMessageActivity.this, "销货方电话不能为空!", R.drawable.error, Toast.LENGTH_SHORT);
					return;
				}
				if (TextUtils.isEmpty(et_xhf_bank.getText().toString().trim())) {
					Util.toastDialog(InvoiceOpenMessageActivity.this, "销货方银行账户不能为空!", R.drawable.error, Toast.LENGTH_SHORT);
					return;
				}
				
				// Reached only when all ten fields for both sides hold visible text.
				intent = new Intent(getApplicationContext(), InvoiceOpenSureActivity.class);
				// The extras in this branch take the text as typed, without trim. Any leading or
				// trailing spaces that the checks ignored are forwarded to the next screen.
				intent.putExtra("ghf_name", et_ghf_name.getText().toString());
				intent.putExtra("ghf_number", et_ghf_number.getText().toString());
				intent.putExtra("ghf_address", et_ghf_address.getText().toString());
				intent.putExtra("ghf_phone", et_ghf_phone.getText().toString());
				intent.putExtra("ghf_bank", et_ghf_bank.getText().toString());
				intent.putExtra("xhf_name", et_xhf_name.getText().toString());
				intent.putExtra("xhf_number", et_xhf_number.getText().toString());
				intent.putExtra("xhf_address", et_xhf_address.getText().toString());
				intent.putExtra("xhf_phone", et_xhf_phone.getText().toString());
				intent.putExtra("xhf_bank", et_xhf_bank.getText().toString());
				
			}else if(flag==4){
				// Nine checks run in the order the flag 4 form fields were looked up in init. A
				// later field is reported only once every earlier field is filled.
				if(TextUtils.isEmpty(et_cyr_name.getText().toString().trim())){
					Util.toastDialog(InvoiceOpenMessageActivity.this, "承运人名称不能为空!", R.drawable.error, Toast.LENGTH_SHORT);
					return;
				}
				if(TextUtils.isEmpty(et_cyr_number.getText().toString().trim())){
					Util.toastDialog(InvoiceOpenMessageActivity.this, "承运人识别号不能为空!", R.drawable.error, Toast.LENGTH_SHORT);
					return;
				}
				if(TextUtils.isEmpty(et_spf_name.getText().toString().trim())){
					Util.toastDialog(InvoiceOpenMessageActivity.this, "受票方名称不能为空!", R.drawable.error, Toast.LENGTH_SHORT);
					return;
				}
				if(TextUtils.isEmpty(et_shr_name.getText().toString().trim())){
					Util.toastDialog(InvoiceOpenMessageActivity.this, "收货人名称不能为空!", R.drawable.error, Toast.LENGTH_SHORT);
					return;
				}
				if(TextUtils.isEmpty(et_fhr_name.getText().toString().trim())){
					Util.toastDialog(InvoiceOpenMessageActivity.this, "发货人名称不能为空!", R.drawable.error, Toast.LENGTH_SHORT);
					return;
				}
				if(TextUtils.isEmpty(et_hy_address.getText().toString().trim())){
					Util.toastDialog(InvoiceOpenMessageActivity.this, "地址不能为空!", R.drawable.error, Toast.LENGTH_SHORT);
					return;
				}
				if(TextUtils.isEmpty(et_hy_type.getText().toString().trim())){
					Util.toastDialog(InvoiceOpenMessageActivity.this, "车种不能为空!", R.drawable.error, Toast.LENGTH_SHORT);
					return;
				}
				if(TextUtils.isEmpty(et_hy_car_number.getText().toString().trim())){
					Util.toastDialog(InvoiceOpenMessageActivity.this, "车号不能为空!", R.drawable.error, Toast.LENGTH_SHORT);
					return;
				}
				if(TextUtils.isEmpty(et_hy_weight.getText().toString().trim())){
					Util.toastDialog(InvoiceOpenMessageActivity.this, "车船吨位!", R.drawable.error, Toast.LENGTH_SHORT);
					return;
				}
				// The extra keys match the fallback branch for the fields the two branches share.
				// The next screen can read cyr_name, spf_name and the freight keys the same way
				// whatever the flag is.
				intent = new Intent(getApplicationContext(), InvoiceOpenSureActivity.class);
				intent.putExtra("cyr_name", et_cyr_name.getText().toString());
				intent.putExtra("cyr_number", et_cyr_number.getText().toString());
				intent.putExtra("spf_name", et_spf_name.getText().toString());
				intent.putExtra("shr_name", et_shr_name.getText().toString());
				intent.putExtra("fhr_name", et_fhr_name.getText().toString());
				intent.putExtra("hy_address", et_hy_address.getText().toString());
				intent.putExtra("hy_type", et_hy_type.getText().toString());
				intent.putExtra("hy_car_number", et_hy_car_number.getText().toString());
				intent.putExtra("hy_weight", et_hy_weight.getText().toString());
			}else {
				// The fallback branch runs seventeen checks. Carrier fields come first, then
				// recipient, consignee, consignor and freight, so the user fixes fields from the
				// top of the form down.
				if(TextUtils.isEmpty(et_cyr_name.getText().toString().trim())){
					Util.toastDialog(InvoiceOpenMessageActivity.this, "承运人名称不能为空!", R.drawable.error, Toast.LENGTH_SHORT);
					return;
				}
				if(TextUtils.isEmpty(et_cyr_number.getText().toString().trim())){
					Util.toastDialog(InvoiceOpenMessageActivity.this, "承运人识别号不能为空!", R.drawable.error, Toast.LENGTH_SHORT);
					return;
				}
				if(TextUtils.isEmpty(et_cyr_address.getText().toString().trim())){
					Util.toastDialog(InvoiceOpenMessageActivity.this, "承运人地址不能为空!", R.drawable.error, Toast.LENGTH_SHORT);
					return;
				}
				if(TextUtils.isEmpty(et_cyr_phone.getText().toString().trim())){
					Util.toastDialog(InvoiceOpenMessageActivity.this, "承运人电话不能为空!", R.drawable.error, Toast.LENGTH_SHORT);
					return;
				}
				if(TextUtils.isEmpty(et_cyr_bank.getText().toString().trim())){
					Util.toastDialog(InvoiceOpenMessageActivity.this, "承运人银行账户不能为空!", R.drawable.error, Toast.LENGTH_SHORT);
					return;
				}
				if(TextUtils.isEmpty(et_spf_name.getText().toString().trim())){
					Util.toastDialog(InvoiceOpenMessageActivity.this, "受票方名称不能为空!", R.drawable.error, Toast.LENGTH_SHORT);
					return;
				}
				if(TextUtils.isEmpty(et_spf_number.getText().toString().trim())){
					Util.toastDialog(InvoiceOpenMessageActivity.this, "受票方识别号不能为空!", R.drawable.error, Toast.LENGTH_SHORT);
					return;
				}
				if(TextUtils.isEmpty(et_spf_address.getText().toString().trim())){
					Util.toastDialog(InvoiceOpenMessageActivity.this, "受票方地址不能为空!", R.drawable.error, Toast.LENGTH_SHORT);
					return;
				}
				// This check trims the text first, so a field holding only spaces is also
				// rejected.
				if(TextUtils.isEmpty(et_spf_phone.getText().toString().trim())){
					Util.toastDialog(InvoiceOpenMessageActivity.this, "受票方电话不能为空!", R.drawable.error, Toast.LENGTH_SHORT);
					return;
				}
				if(TextUtils.isEmpty(et_spf_bank.getText().toString().trim())){
					Util.toastDialog(InvoiceOpenMessageActivity.this, "受票方银行账户不能为空!", R.drawable.error, Toast.LENGTH_SHORT);
					return;
				}
				if(TextUtils.isEmpty(et_shr_name.getText().toString().trim())){
					Util.toastDialog(InvoiceOpenMessageActivity.this, "收货人名称不能为空!", R.drawable.error, Toast.LENGTH_SHORT);
					return;
				}
				if(TextUtils.isEmpty(et_shr_number.getText().toString().trim())){
					Util.toastDialog(InvoiceOpenMessageActivity.this, "收货人识别号不能为空!", R.drawable.error, Toast.LENGTH_SHORT);
					return;
				}
				if(TextUtils.isEmpty(et_fhr_name.getText().toString().trim())){
					Util.toastDialog(InvoiceOpenMessageActivity.this, "发货人名称不能为空!", R.drawable.error, Toast.LENGTH_SHORT);
					return;
				}
				if(TextUtils.isEmpty(et_fhr_number.getText().toString().trim())){
					Util.toastDialog(InvoiceOpenMessageActivity.this, "发货人识别号不能为空!", R.drawable.error, Toast.LENGTH_SHORT);
					return;
				}
				if(TextUtils.isEmpty(et_hy_address.getText().toString().trim())){
					Util.toastDialog(InvoiceOpenMessageActivity.this, "地址不能为空!", R.drawable.error, Toast.LENGTH_SHORT);
					return;
				}
				if(TextUtils.isEmpty(et_hy_type.getText().toString().trim())){
					Util.toastDialog(InvoiceOpenMessageActivity.this, "车种不能为空!", R.drawable.error, Toast.LENGTH_SHORT);
					return;
				}
				if(TextUtils.isEmpty(et_hy_car_number.getText().toString().trim())){
					Util.toastDialog(InvoiceOpenMessageActivity.this, "车号不能为空!", R.drawable.error, Toast.LENGTH_SHORT);
					return;
				}
				if(TextUtils.isEmpty(et_hy_weight.getText().toString().trim())){
					Util.toastDialog(InvoiceOpenMessageActivity.this, "车船吨位!", R.drawable.error, Toast.LENGTH_SHORT);
					return;
				}
				
				// Every field checked above is forwarded under its own key, untrimmed, as in the
				// flag 3 and flag 4 branches.
				intent = new Intent(getApplicationContext(), InvoiceOpenSureActivity.class);
				intent.putExtra("cyr_name", et_cyr_name.getText().toString());
				intent.putExtra("cyr_number", et_cyr_number.getText().toString());
				intent.putExtra("cyr_address", et_cyr_address.getText().toString());
				intent.putExtra("cyr_phone", et_cyr_phone.getText().toString());
				intent.putExtra("cyr_bank", et_cyr_bank.getText().toString());
				
				intent.putExtra("spf_name", et_spf_name.getText().toString());
				intent.putExtra("spf_number", et_spf_number.getText().toString());
				intent.putExtra("spf_address", et_spf_address.getText().toString());
				intent.putExtra("spf_phone", et_spf_phone.getText().toString());
				intent.putExtra("spf_bank", et_spf_bank.getText().toString());
				
				intent.putExtra("shr_name", et_shr_name.getText().toString());
				intent.putExtra("shr_number", et_shr_number.getText().toString());
				
				intent.putExtra("fhr_name", et_fhr_name.getText().toString());
				intent.putExtra("fhr_number", et_fhr_number.getText().toString());
				
				intent.putExtra("hy_address", et_hy_address.getText().toString());
				intent.putExtra("hy_type", et_hy_type.getText().toString());
				intent.putExtra("hy_car_number", et_hy_car_number.getText().toString());
				intent.putExtra("hy_weight", et_hy_weight.getText().toString());
			}
			// These extras are added for every flag. Values that arrived null in onCreate are
			// forwarded as null extras under the same keys.
			intent.putExtra("applyer", applyer);
			intent.putExtra("applyer_number", applyer_number);
			intent.putExtra("sqly", sqly);
			intent.putExtra("invoice_type", invoice_type);
			// The flag is forwarded, so the next screen can tell which of the four forms produced
			// the extras.
			intent.putExtra("flag", flag);
			// Object[] has no dedicated putExtra overload, so this call resolves to the
			// Serializable one. The key is "objs", not the "listInvoiceBeans" key it was read
			// from.
			intent.putExtra("objs", objs);
			intent.putExtra("hjje", hjje);
			intent.putExtra("hjse", hjse);
			intent.putExtra("goods", goods);
			
			// The next screen is requested first. The BaseActivity hook runs after that request,
			// within the same click.
			startActivity(intent);
			intoActivity();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 付款方数据库
	 * @param view
	 */
	public void queryFkfDatabase(View view){
		// This public method takes a single View and returns void, which is the form Android
		// requires for a handler named by a layout's onClick attribute. The other eight query
		// methods have the same form, and each only delegates to its pop method.
		popFkfView();
	}
	/**
	 * 收款方数据库
	 * @param view
	 */
	public void querySkfDatabase(View view){
		// Opens the lookup that fills the payee name field.
		popSkfView();
	}
	/**
	 * 购货方数据库
	 * @param view
	 */
	public void queryGhfDatabase(View view){
		// Opens the lookup that fills the buyer-side name field used by the flag 3 form.
		popGhfView();
	}
	/**
	 * 销货方数据库
	 * @param view
	 */
	public void queryXhfDatabase(View view){
		// Opens the lookup that fills the seller-side name field used by the flag 3 form.
		popXhfView();
	}
	/**
	 * 承运人数据库
	 * @param view
	 */
	public void queryCyrDatabase(View view){
		// Opens the carrier-name lookup used by the flag 4 and fallback forms.
		popCyrView();
	}
	/**
	 * 受票方数据库
	 * @param view
	 */
	public void querySpfDatabase(View view){
		// Opens the recipient-name lookup.
		popSpfView();
	}
	/**
	 * 收货人数据库
	 * @param view
	 */
	public void queryShrDatabase(View view){
		// Opens the consignee-name lookup.
		popShrView();
	}
	/**
	 * 发货人数据库
	 * @param view
	 */
	public void queryFhrDatabase(View view){
		// Opens the consignor-name lookup.
		popFhrView();
	}
	/**
	 * 货运信息数据库
	 * @param view
	 */
	public void queryHyDatabase(View view){
		// Opens the freight lookup. Unlike the others, it fills the freight address field.
		popHyView();
	}
	
	/**
	 * Builds a drop-down under the rl_name row, fills it with stored names, and copies the tapped
	 * name into et_fkf_name. The other eight pop methods follow this same sequence and differ only
	 * in anchor, query, getter and target field.
	 */
	private void popFkfView() {
		// findViewById here searches the activity's current content. If the current layout has no
		// rl_name, the result is null and the getWidth call below throws.
		RelativeLayout rl_name = (RelativeLayout) findViewById(R.id.rl_name);
		View listV = getLayoutInflater().inflate(R.layout.listview,null);
		ListView mListView = (ListView) listV.findViewById(R.id.lv_list);
		
		// The last constructor argument makes the window focusable, so it takes key and touch
		// focus while it is shown.
		popupName = new PopupWindow(listV,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,true);
		// The popup takes the anchor row's measured width, so the list lines up with the row
		// beneath which it drops.
		popupName.setWidth(rl_name.getWidth());
		// With outside touch turned off and focus on, the window stays open until a row is tapped
		// or the system dismisses it.
		popupName.setOutsideTouchable(false);
		popupName.setFocusable(true);
		listV.setFocusableInTouchMode(true);
		// A background drawable is set explicitly rather than left unset, so the window draws over
		// the form with a backing of its own.
		popupName.setBackgroundDrawable(new PaintDrawable());
		popupName.setAnimationStyle(R.style.PopupWindowAnimation);
		// Anchored at offset 0,0, so the list appears directly below rl_name and starts at its
		// left edge. update() applies the settings made before the window was shown.
		popupName.showAsDropDown(rl_name, 0, 0);
		popupName.update();
		
		//查询数据
		lists = InvoiceOpenService.queryInvoiceOpenByFKF(getApplicationContext());
		// The same list goes to the adapter and to the lists field, so the adapter position is
		// also the index into lists.
		CommonAdapter<InvoiceBean> adapter = new CommonAdapter<InvoiceBean>(getApplicationContext(),lists,R.layout.listview_item) {
			@Override
			public void convert(ViewHolder helper, InvoiceBean item) {
				// Each row shows only the payer name of its record. Other record fields are not
				// displayed.
				helper.setText(R.id.tv_content, item.getFkf_name());
			}
		};
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// position is the tapped row's index. Reading lists at tap time is only correct
				// while no other popup has replaced lists.
				et_fkf_name.setText(lists.get(position).getFkf_name());
				// Dismisses the window held in popupName when the row is tapped. Because each
				// lookup replaces popupName, this is the latest popup.
				popupName.dismiss();
				// EditText.getText returns an Editable, which is a Spannable. The branch therefore
				// moves the cursor to the end of the newly set name, so further typing appends to
				// it.
				CharSequence text = et_fkf_name.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
			}
		});
	}

	/**
	 * Same sequence as popFkfView, anchored under rl_name1. It loads stored records through
	 * queryInvoiceOpenBySKF and fills et_skf_name.
	 */
	private void popSkfView() {
		RelativeLayout rl_name1 = (RelativeLayout) findViewById(R.id.rl_name1);
		View listV = getLayoutInflater().inflate(R.layout.listview,null);
		ListView mListView = (ListView) listV.findViewById(R.id.lv_list);
		
		popupName = new PopupWindow(listV,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,true);
		popupName.setWidth(rl_name1.getWidth());
		popupName.setOutsideTouchable(false);
		popupName.setFocusable(true);
		listV.setFocusableInTouchMode(true);
		popupName.setBackgroundDrawable(new PaintDrawable());
		popupName.setAnimationStyle(R.style.PopupWindowAnimation);
		popupName.showAsDropDown(rl_name1, 0, 0);
		popupName.update();
		
		//查询数据
		lists = InvoiceOpenService.queryInvoiceOpenBySKF(getApplicationContext());
		// The adapter and the lists field share one list, so the tapped position also indexes
		// lists.
		CommonAdapter<InvoiceBean> adapter = new CommonAdapter<InvoiceBean>(getApplicationContext(),lists,R.layout.listview_item) {
			@Override
			public void convert(ViewHolder helper, InvoiceBean item) {
				helper.setText(R.id.tv_content, item.getSkf_name());
			}
		};
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The payee name of the tapped record replaces whatever the field held, and the
				// cursor then moves to its end.
				et_skf_name.setText(lists.get(position).getSkf_name());
				popupName.dismiss();
				CharSequence text = et_skf_name.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
			}
		});
	}
	
	/**
	 * Same sequence, anchored under rl_ghfname, filling et_ghf_name from the buyer-side names.
	 */
	private void popGhfView() {
		RelativeLayout rl_ghfname = (RelativeLayout) findViewById(R.id.rl_ghfname);
		View listV = getLayoutInflater().inflate(R.layout.listview,null);
		ListView mListView = (ListView) listV.findViewById(R.id.lv_list);
		
		popupName = new PopupWindow(listV,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,true);
		popupName.setWidth(rl_ghfname.getWidth());
		popupName.setOutsideTouchable(false);
		popupName.setFocusable(true);
		listV.setFocusableInTouchMode(true);
		popupName.setBackgroundDrawable(new PaintDrawable());
		popupName.setAnimationStyle(R.style.PopupWindowAnimation);
		popupName.showAsDropDown(rl_ghfname, 0, 0);
		popupName.update();
		
		//查询数据
		lists = InvoiceOpenService.queryInvoiceOpenByGHF(getApplicationContext());
		// Rows show getGhf_name of each stored record, and the tapped row's value goes into
		// et_ghf_name.
		CommonAdapter<InvoiceBean> adapter = new CommonAdapter<InvoiceBean>(getApplicationContext(),lists,R.layout.listview_item) {
			@Override
			public void convert(ViewHolder helper, InvoiceBean item) {
				helper.setText(R.id.tv_content, item.getGhf_name());
			}
		};
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				et_ghf_name.setText(lists.get(position).getGhf_name());
				popupName.dismiss();
				CharSequence text = et_ghf_name.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
			}
		});
	}
	
	/**
	 * Same sequence, anchored under rl_xhfname, filling et_xhf_name from the seller-side names.
	 */
	private void popXhfView() {
		RelativeLayout rl_xhfname = (RelativeLayout) findViewById(R.id.rl_xhfname);
		View listV = getLayoutInflater().inflate(R.layout.listview,null);
		ListView mListView = (ListView) listV.findViewById(R.id.lv_list);
		
		popupName = new PopupWindow(listV,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,true);
		popupName.setWidth(rl_xhfname.getWidth());
		popupName.setOutsideTouchable(false);
		popupName.setFocusable(true);
		listV.setFocusableInTouchMode(true);
		popupName.setBackgroundDrawable(new PaintDrawable());
		popupName.setAnimationStyle(R.style.PopupWindowAnimation);
		popupName.showAsDropDown(rl_xhfname, 0, 0);
		popupName.update();
		
		//查询数据
		lists = InvoiceOpenService.queryInvoiceOpenByXHF(getApplicationContext());
		CommonAdapter<InvoiceBean> adapter = new CommonAdapter<InvoiceBean>(getApplicationContext(),lists,R.layout.listview_item) {
			@Override
			public void convert(ViewHolder helper, InvoiceBean item) {
				helper.setText(R.id.tv_content, item.getXhf_name());
			}
		};
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Only the seller name is copied. Identifier, address, phone and bank still have
				// to be typed before onClick accepts the flag 3 form.
				et_xhf_name.setText(lists.get(position).getXhf_name());
				popupName.dismiss();
				CharSequence text = et_xhf_name.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
			}
		});
	}
	
	/**
	 * Same sequence, anchored under rl_cyrname. It fills et_cyr_name, a field that init assigns
	 * for flag 4 and for the fallback form.
	 */
	private void popCyrView() {
		RelativeLayout rl_cyrname = (RelativeLayout) findViewById(R.id.rl_cyrname);
		View listV = getLayoutInflater().inflate(R.layout.listview,null);
		ListView mListView = (ListView) listV.findViewById(R.id.lv_list);
		
		popupName = new PopupWindow(listV,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,true);
		popupName.setWidth(rl_cyrname.getWidth());
		popupName.setOutsideTouchable(false);
		popupName.setFocusable(true);
		listV.setFocusableInTouchMode(true);
		popupName.setBackgroundDrawable(new PaintDrawable());
		popupName.setAnimationStyle(R.style.PopupWindowAnimation);
		popupName.showAsDropDown(rl_cyrname, 0, 0);
		popupName.update();
		
		//查询数据
		lists = InvoiceOpenService.queryInvoiceOpenByCYR(getApplicationContext());
		CommonAdapter<InvoiceBean> adapter = new CommonAdapter<InvoiceBean>(getApplicationContext(),lists,R.layout.listview_item) {
			@Override
			public void convert(ViewHolder helper, InvoiceBean item) {
				helper.setText(R.id.tv_content, item.getCyr_name());
			}
		};
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Only the carrier name is filled. The carrier number field is still checked
				// separately in onClick.
				et_cyr_name.setText(lists.get(position).getCyr_name());
				popupName.dismiss();
				CharSequence text = et_cyr_name.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
			}
		});
	}
	
	/**
	 * Same sequence, anchored under rl_spfname, filling et_spf_name from the recipient names.
	 */
	private void popSpfView() {
		RelativeLayout rl_spfname = (RelativeLayout) findViewById(R.id.rl_spfname);
		View listV = getLayoutInflater().inflate(R.layout.listview,null);
		ListView mListView = (ListView) listV.findViewById(R.id.lv_list);
		
		popupName = new PopupWindow(listV,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,true);
		popupName.setWidth(rl_spfname.getWidth());
		popupName.setOutsideTouchable(false);
		popupName.setFocusable(true);
		listV.setFocusableInTouchMode(true);
		popupName.setBackgroundDrawable(new PaintDrawable());
		popupName.setAnimationStyle(R.style.PopupWindowAnimation);
		popupName.showAsDropDown(rl_spfname, 0, 0);
		popupName.update();
		
		//查询数据
		lists = InvoiceOpenService.queryInvoiceOpenBySPF(getApplicationContext());
		CommonAdapter<InvoiceBean> adapter = new CommonAdapter<InvoiceBean>(getApplicationContext(),lists,R.layout.listview_item) {
			@Override
			public void convert(ViewHolder helper, InvoiceBean item) {
				helper.setText(R.id.tv_content, item.getSpf_name());
			}
		};
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				et_spf_name.setText(lists.get(position).getSpf_name());
				popupName.dismiss();
				CharSequence text = et_spf_name.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
			}
		});
	}
	
	/**
	 * Same sequence, anchored under rl_shrname, filling et_shr_name from the consignee names.
	 */
	private void popShrView() {
		RelativeLayout rl_shrname = (RelativeLayout) findViewById(R.id.rl_shrname);
		View listV = getLayoutInflater().inflate(R.layout.listview,null);
		ListView mListView = (ListView) listV.findViewById(R.id.lv_list);
		
		popupName = new PopupWindow(listV,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,true);
		popupName.setWidth(rl_shrname.getWidth());
		popupName.setOutsideTouchable(false);
		popupName.setFocusable(true);
		listV.setFocusableInTouchMode(true);
		popupName.setBackgroundDrawable(new PaintDrawable());
		popupName.setAnimationStyle(R.style.PopupWindowAnimation);
		popupName.showAsDropDown(rl_shrname, 0, 0);
		popupName.update();
		
		//查询数据
		lists = InvoiceOpenService.queryInvoiceOpenBySHR(getApplicationContext());
		CommonAdapter<InvoiceBean> adapter = new CommonAdapter<InvoiceBean>(getApplicationContext(),lists,R.layout.listview_item) {
			@Override
			public void convert(ViewHolder helper, InvoiceBean item) {
				helper.setText(R.id.tv_content, item.getShr_name());
			}
		};
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				et_shr_name.setText(lists.get(position).getShr_name());
				popupName.dismiss();
				CharSequence text = et_shr_name.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
			}
		});
	}
	
	/**
	 * Same sequence, anchored under rl_fhrname, filling et_fhr_name from the consignor names.
	 */
	private void popFhrView() {
		RelativeLayout rl_fhrname = (RelativeLayout) findViewById(R.id.rl_fhrname);
		View listV = getLayoutInflater().inflate(R.layout.listview,null);
		ListView mListView = (ListView) listV.findViewById(R.id.lv_list);
		popupName = new PopupWindow(listV,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,true);
		popupName.setWidth(rl_fhrname.getWidth());
		popupName.setOutsideTouchable(false);
		popupName.setFocusable(true);
		listV.setFocusableInTouchMode(true);
		popupName.setBackgroundDrawable(new PaintDrawable());
		popupName.setAnimationStyle(R.style.PopupWindowAnimation);
		popupName.showAsDropDown(rl_fhrname, 0, 0);
		popupName.update();
		
		//查询数据
		lists = InvoiceOpenService.queryInvoiceOpenByFHR(getApplicationContext());
		CommonAdapter<InvoiceBean> adapter = new CommonAdapter<InvoiceBean>(getApplicationContext(),lists,R.layout.listview_item) {
			@Override
			public void convert(ViewHolder helper, InvoiceBean item) {
				helper.setText(R.id.tv_content, item.getFhr_name());
			}
		};
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				et_fhr_name.setText(lists.get(position).getFhr_name());
				popupName.dismiss();
				CharSequence text = et_fhr_name.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
			}
		});
	}
	
	/**
	 * Same sequence, anchored under rl_hyname. It reads records through queryInvoiceOpenByHY and
	 * shows each one's getHy_name value.
	 */
	private void popHyView() {
		RelativeLayout rl_hyname = (RelativeLayout) findViewById(R.id.rl_hyname);
		View listV = getLayoutInflater().inflate(R.layout.listview,null);
		ListView mListView = (ListView) listV.findViewById(R.id.lv_list);
		
		popupName = new PopupWindow(listV,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,true);
		popupName.setWidth(rl_hyname.getWidth());
		popupName.setOutsideTouchable(false);
		popupName.setFocusable(true);
		listV.setFocusableInTouchMode(true);
		popupName.setBackgroundDrawable(new PaintDrawable());
		popupName.setAnimationStyle(R.style.PopupWindowAnimation);
		popupName.showAsDropDown(rl_hyname, 0, 0);
		popupName.update();
		
		//查询数据
		lists = InvoiceOpenService.queryInvoiceOpenByHY(getApplicationContext());
		CommonAdapter<InvoiceBean> adapter = new CommonAdapter<InvoiceBean>(getApplicationContext(),lists,R.layout.listview_item) {
			@Override
			public void convert(ViewHolder helper, InvoiceBean item) {
				helper.setText(R.id.tv_content, item.getHy_name());
			}
		};
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The chosen getHy_name value goes into the freight address field, which onClick
				// checks as the first freight field for flag 4 and for the fallback form.
				et_hy_address.setText(lists.get(position).getHy_name());
				popupName.dismiss();
				CharSequence text = et_hy_address.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
			}
		});
	}
}
