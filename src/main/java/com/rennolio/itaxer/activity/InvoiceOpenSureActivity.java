/*
 * Shows a read-only confirmation of an invoice request passed in through Intent extras and submits
 * it to the server. onCreate picks one of four layouts by the integer flag extra. init then fills
 * the shared totals and the line-item list, plus the party fields that belong to that layout.
 * Tapping iv_commit runs commitData, which posts the same extras, keyed by flag, together with the
 * stored token and user id. A reply with code 0 goes through handler, which records a summary
 * locally, closes the earlier screens of the flow and this one, and shows the server's message.
 */
package com.rennolio.itaxer.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.adapter.InvoiceOpenAddAdapter;
import com.rennolio.itaxer.bean.InvoiceBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.dao.InvoiceOpenService;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.util.Arith;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.MyListView;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.UIHelper;
import com.rennolio.itaxer.util.Util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 类描述： 开票确认界面
 */
public class InvoiceOpenSureActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Created in commitData and dismissed by both the success and the error listener, so every
	 * submit shows it only until the server answers or fails.
	 */
	private ProgressDialog pdDialog;
	private SharedPreferencesUtils spUtils;
	private EtaxApplication application;
	private TextView tv_title, tv_applyer, tv_je_totel, tv_tax_totel,
			tv_applyer_number;

	private InvoiceOpenAddAdapter invoiceOpenAddAdapter;
	/**
	 * Only the views that belong to the current flag's layout are looked up in init; the others
	 * stay null and must not be touched on other branches.
	 */
	private TextView tv_fkf_name, tv_skf_name, tv_skf_number, tv_cyr_name,
			tv_cyr_number, tv_spf_name, tv_shr_name, tv_fhr_name,
			tv_hy_address, tv_hy_car_type, tv_hy_car_number, tv_hy_weight,
			tv_ghf_name, tv_ghf_number, tv_ghf_address, tv_ghf_phone,
			tv_gpf_bank, tv_xhf_name, tv_xhf_number, tv_xhf_address,
			tv_xhf_phone, tv_xhf_bank, tv_cyr_address, tv_cyr_phone,
			tv_cyr_bank, tv_spf_number, tv_spf_address, tv_spf_phone,
			tv_spf_bank, tv_shr_number, tv_fhr_number, tv_tax_e_totel, tv_label3,
			tv_label4,tv_label;

	private ImageView iv_commit;

	private MyListView myListView;
	/**
	 * Filled from Intent extras in init and read again in commitData and handler; fields for
	 * branches other than the current flag remain null.
	 */
	private String access_token, user_id, sqrmc, sqrsbh, sqly, hjje, hjse,
			fkf_name, skf_name, skf_number, cyr_name, cyr_number, spf_name,
			shr_name, fhr_name, hy_address, hy_type, hy_car_number, hy_weight,
			ghf_name, ghf_number, ghf_address, ghf_phone, ghf_bank, xhf_name,
			xhf_number, xhf_address, xhf_phone, xhf_bank, cyr_address,
			cyr_phone, cyr_bank, spf_number, spf_address, spf_phone, spf_bank,
			shr_number, fhr_number;
	// 标识是从那个界面跳转过来的
	private int flag;
	private Intent intent;
	private RelativeLayout rl_tax_totel_label;
	/**
	 * Holds the InvoiceBean items unpacked from objs and is shared by reference with
	 * invoiceOpenAddAdapter, which renders it.
	 */
	private List<InvoiceBean> listInvoiceBeans = new ArrayList<InvoiceBean>();
	/**
	 * Each element is cast to InvoiceBean in init, so the caller must only put InvoiceBean
	 * instances in the "objs" extra, or a ClassCastException stops the screen.
	 */
	private Object[] objs;
	private String invoice_type, goods;
	private DecimalFormat df;
	private LayoutInflater inflater;
	/**
	 * The inflated root for the chosen layout; every findViewById in init runs against it, so a
	 * view id missing from that layout returns null.
	 */
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		// A missing extra gives 0, which falls through to the last branch here, in init and in
		// commitData alike.
		flag = intent.getIntExtra("flag", 0);
		inflater = getLayoutInflater();
		// Flags 1 and 2 share one layout, 3 and 4 each have their own, and any other value, 0
		// included, uses the goods dedicated layout.
		if (flag == 1 || flag == 2) {
			view = inflater.inflate(R.layout.invoice_open_sure, null);
		} else if (flag == 3) {
			view = inflater
					.inflate(R.layout.invoice_open_add_tax_dedicated_sure, null);
		} else if (flag == 4) {
			view = inflater
					.inflate(R.layout.invoice_open_goods_common_sure, null);
		} else {
			view = inflater
					.inflate(R.layout.invoice_open_goods_dedicated_sure, null);
		}
		setContentView(view);
		// init must run after setContentView, because it looks up views in the inflated tree and
		// writes into them.
		init(view);
	}

	private void init(View view) {
		// Formats amounts with exactly two decimals, e.g. 12.5 becomes "12.50" and 3.456 becomes
		// "3.46".
		df = new DecimalFormat("0.00");
		application = (EtaxApplication) getApplication();
		spUtils = SharedPreferencesUtils
				.getSharedPreferencesUtil(getApplicationContext());
		// The token and server user id are read once here and reused unchanged by commitData for
		// the request.
		access_token = spUtils.getString("userToken");
		user_id = spUtils.getString("userServerId");

		objs = (Object[]) intent.getSerializableExtra("objs");
		// A missing "objs" extra leaves the list empty, so the adapter shows no rows rather than
		// failing.
		if (objs != null) {
			for (int i = 0; i < objs.length; i++) {
				InvoiceBean invoiceBean = (InvoiceBean) objs[i];
				listInvoiceBeans.add(invoiceBean);
			}
		}
		sqrmc = intent.getStringExtra("applyer");
		sqrsbh = intent.getStringExtra("applyer_number");
		sqly = intent.getStringExtra("sqly");
		invoice_type = intent.getStringExtra("invoice_type");
		goods = intent.getStringExtra("goods");
		hjje = intent.getStringExtra("hjje");
		hjse = intent.getStringExtra("hjse");
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		iv_commit = (ImageView) view.findViewById(R.id.iv_commit);
		myListView = (MyListView) view.findViewById(R.id.myListView);
		rl_tax_totel_label = (RelativeLayout) view
				.findViewById(R.id.rl_tax_totel_label);
		tv_label3=(TextView) view.findViewById(R.id.tv_label3);
		tv_label4=(TextView) view.findViewById(R.id.tv_label4);
		tv_label=(TextView) view.findViewById(R.id.tv_label);

		
		tv_je_totel = (TextView) view.findViewById(R.id.tv_je_totel);
		tv_tax_e_totel = (TextView) view.findViewById(R.id.tv_tax_e_totel);
		tv_tax_totel = (TextView) view.findViewById(R.id.tv_tax_totel);

		// The adapter gets flag as well as the list, so its rows can vary with the invoice type.
		invoiceOpenAddAdapter = new InvoiceOpenAddAdapter(
				getApplicationContext(), listInvoiceBeans, flag);
		myListView.setAdapter(invoiceOpenAddAdapter);
		tv_title.setText("开票确认");
		iv_commit.setOnClickListener(this);

		tv_applyer = (TextView) view.findViewById(R.id.tv_applyer);
		tv_applyer_number = (TextView) view
				.findViewById(R.id.tv_applyer_number);
		tv_applyer.setText(sqrmc);
		tv_applyer_number.setText(sqrsbh);

		// hjje and hjse must be present and parse as numbers; a null extra or non-numeric text
		// makes Double.valueOf throw here, and the screen never finishes setting up. With hjje
		// "100" and hjse "17" the first two fields read ￥100.00 and ￥17.00.
		tv_je_totel.setText("￥" + df.format(Double.valueOf(hjje)));
		tv_tax_e_totel.setText("￥" + df.format(Double.valueOf(hjse)));
		// The overall total is the value Arith.add returns for the two parsed amounts, formatted
		// with the same two-decimal pattern.
		tv_tax_totel.setText("￥"
				+ df.format(Arith
						.add(Double.valueOf(hjje), Double.valueOf(hjse))));

		// Flags 1 and 2 hide the tax labels and the tax amount, and commitData sends no hjse for
		// them, though the overall total above still adds hjse in.
		if (flag == 1 || flag == 2) {
			tv_label3.setVisibility(View.GONE);
			tv_label4.setVisibility(View.GONE);
			tv_label.setVisibility(View.GONE);
			tv_tax_e_totel.setVisibility(View.GONE);
			
			tv_skf_name = (TextView) view.findViewById(R.id.tv_skf_name);
			tv_skf_number = (TextView) view.findViewById(R.id.tv_skf_number);
			tv_fkf_name = (TextView) view.findViewById(R.id.tv_fkf_name);

			fkf_name = intent.getStringExtra("fkf_name");
			skf_name = intent.getStringExtra("skf_name");
			skf_number = intent.getStringExtra("skf_number");

			tv_skf_name.setText(skf_name);
			tv_skf_number.setText(skf_number);
			tv_fkf_name.setText(fkf_name);
		} else if (flag == 3) {
			// Every branch except flags 1 and 2 makes the tax total row visible; each branch reads
			// only the extras that its layout has fields for.
			rl_tax_totel_label.setVisibility(View.VISIBLE);
			tv_ghf_name = (TextView) view.findViewById(R.id.tv_ghf_name);
			tv_ghf_number = (TextView) view.findViewById(R.id.tv_ghf_number);
			tv_ghf_address = (TextView) view.findViewById(R.id.tv_ghf_address);
			tv_ghf_phone = (TextView) view.findViewById(R.id.tv_ghf_phone);
			tv_gpf_bank = (TextView) view.findViewById(R.id.tv_gpf_bank);

			tv_xhf_name = (TextView) view.findViewById(R.id.tv_xhf_name);
			tv_xhf_number = (TextView) view.findViewById(R.id.tv_xhf_number);
			tv_xhf_address = (TextView) view.findViewById(R.id.tv_xhf_address);
			tv_xhf_phone = (TextView) view.findViewById(R.id.tv_xhf_phone);
			tv_xhf_bank = (TextView) view.findViewById(R.id.tv_xhf_bank);

			ghf_name = intent.getStringExtra("ghf_name");
			ghf_number = intent.getStringExtra("ghf_number");
			ghf_address = intent.getStringExtra("ghf_address");
			ghf_phone = intent.getStringExtra("ghf_phone");
			ghf_bank = intent.getStringExtra("ghf_bank");
			xhf_name = intent.getStringExtra("xhf_name");
			xhf_number = intent.getStringExtra("xhf_number");
			xhf_address = intent.getStringExtra("xhf_address");
			xhf_phone = intent.getStringExtra("xhf_phone");
			xhf_bank = intent.getStringExtra("xhf_bank");

			tv_ghf_name.setText(ghf_name);
			tv_ghf_number.setText(ghf_number);
			tv_ghf_address.setText(ghf_address);
			tv_ghf_phone.setText(ghf_phone);
			// The buyer's bank extra is shown in the view with id tv_gpf_bank, the only buyer
			// field whose view id differs from its field prefix.
			tv_gpf_bank.setText(ghf_bank);

			tv_xhf_name.setText(xhf_name);
			tv_xhf_number.setText(xhf_number);
			tv_xhf_address.setText(xhf_address);
			tv_xhf_phone.setText(xhf_phone);
			tv_xhf_bank.setText(xhf_bank);
		} else if (flag == 4) {
			rl_tax_totel_label.setVisibility(View.VISIBLE);
			tv_cyr_name = (TextView) view.findViewById(R.id.tv_cyr_name);
			tv_cyr_number = (TextView) view.findViewById(R.id.tv_cyr_number);
			tv_spf_name = (TextView) view.findViewById(R.id.tv_spf_name);
			tv_shr_name = (TextView) view.findViewById(R.id.tv_shr_name);
			tv_fhr_name = (TextView) view.findViewById(R.id.tv_fhr_name);
			tv_hy_address = (TextView) view.findViewById(R.id.tv_hy_address);
			tv_hy_car_type = (TextView) view.findViewById(R.id.tv_hy_car_type);
			tv_hy_car_number = (TextView) view
					.findViewById(R.id.tv_hy_car_number);
			tv_hy_weight = (TextView) view.findViewById(R.id.tv_hy_weight);

			cyr_name = intent.getStringExtra("cyr_name");
			cyr_number = intent.getStringExtra("cyr_number");
			spf_name = intent.getStringExtra("spf_name");
			shr_name = intent.getStringExtra("shr_name");
			fhr_name = intent.getStringExtra("fhr_name");
			hy_address = intent.getStringExtra("hy_address");
			hy_type = intent.getStringExtra("hy_type");
			hy_car_number = intent.getStringExtra("hy_car_number");
			hy_weight = intent.getStringExtra("hy_weight");

			tv_cyr_name.setText(cyr_name);
			tv_cyr_number.setText(cyr_number);
			tv_spf_name.setText(spf_name);
			tv_shr_name.setText(shr_name);
			tv_fhr_name.setText(fhr_name);
			tv_hy_address.setText(hy_address);
			tv_hy_car_type.setText(hy_type);
			tv_hy_car_number.setText(hy_car_number);
			tv_hy_weight.setText(hy_weight);

		}else {
			// This branch covers every flag outside 1 to 4 and reads the fullest set of parties,
			// with number, address, phone and bank for several of them.
			rl_tax_totel_label.setVisibility(View.VISIBLE);
			tv_cyr_name = (TextView) view.findViewById(R.id.tv_cyr_name);
			tv_cyr_number = (TextView) view.findViewById(R.id.tv_cyr_number);
			tv_cyr_address = (TextView) view.findViewById(R.id.tv_cyr_address);
			tv_cyr_phone = (TextView) view.findViewById(R.id.tv_cyr_phone);
			tv_cyr_bank = (TextView) view.findViewById(R.id.tv_cyr_bank);
			tv_spf_name = (TextView) view.findViewById(R.id.tv_spf_name);
			tv_spf_number = (TextView) view.findViewById(R.id.tv_spf_number);
			tv_spf_address = (TextView) view.findViewById(R.id.tv_spf_address);
			tv_spf_phone = (TextView) view.findViewById(R.id.tv_spf_phone);
			tv_spf_bank = (TextView) view.findViewById(R.id.tv_spf_bank);
			tv_shr_name = (TextView) view.findViewById(R.id.tv_shr_name);
			tv_shr_number = (TextView) view.findViewById(R.id.tv_shr_number);
			tv_fhr_name = (TextView) view.findViewById(R.id.tv_fhr_name);
			tv_fhr_number = (TextView) view.findViewById(R.id.tv_fhr_number);
			tv_hy_address = (TextView) view.findViewById(R.id.tv_hy_address);
			tv_hy_car_type = (TextView) view.findViewById(R.id.tv_hy_car_type);
			tv_hy_car_number = (TextView) view
					.findViewById(R.id.tv_hy_car_number);
			tv_hy_weight = (TextView) view.findViewById(R.id.tv_hy_weight);

			cyr_name = intent.getStringExtra("cyr_name");
			cyr_number = intent.getStringExtra("cyr_number");
			cyr_address = intent.getStringExtra("cyr_address");
			cyr_phone = intent.getStringExtra("cyr_phone");
			cyr_bank = intent.getStringExtra("cyr_bank");
			spf_name = intent.getStringExtra("spf_name");
			spf_number = intent.getStringExtra("spf_number");
			spf_address = intent.getStringExtra("spf_address");
			spf_phone = intent.getStringExtra("spf_phone");
			spf_bank = intent.getStringExtra("spf_bank");
			shr_name = intent.getStringExtra("shr_name");
			shr_number = intent.getStringExtra("shr_number");
			fhr_name = intent.getStringExtra("fhr_name");
			fhr_number = intent.getStringExtra("fhr_number");
			hy_address = intent.getStringExtra("hy_address");
			hy_type = intent.getStringExtra("hy_type");
			hy_car_number = intent.getStringExtra("hy_car_number");
			hy_weight = intent.getStringExtra("hy_weight");

			tv_cyr_name.setText(cyr_name);
			tv_cyr_number.setText(cyr_number);
			tv_cyr_address.setText(cyr_address);
			tv_cyr_phone.setText(cyr_phone);
			tv_cyr_bank.setText(cyr_bank);
			tv_spf_name.setText(spf_name);
			tv_spf_number.setText(spf_number);
			tv_spf_address.setText(spf_address);
			tv_spf_phone.setText(spf_phone);
			tv_spf_bank.setText(spf_bank);
			tv_shr_name.setText(shr_name);
			tv_shr_number.setText(shr_number);
			tv_fhr_name.setText(fhr_name);
			tv_fhr_number.setText(fhr_number);
			tv_hy_address.setText(hy_address);
			tv_hy_car_type.setText(hy_type);
			tv_hy_car_number.setText(hy_car_number);
			tv_hy_weight.setText(hy_weight);

		}

	}

	@Override
	public void onClick(View v) {
		// iv_commit is the only view registered with this listener, so every other id is ignored.
		switch (v.getId()) {
		case R.id.iv_commit:
			commitData();
			break;
		default:
			break;
		}

	}

	private void commitData() {
		// 提示
		pdDialog = UIHelper.showProgressDialog(this);
		// Keys are the server's parameter names; values are the strings taken from the Intent, and
		// any that are null go in as null.
		Map<String, String> map = new HashMap<String, String>();
		map.put("access_token", access_token);
		map.put("user_id", user_id);
		map.put("sqrmc", sqrmc);
		map.put("sqrsbh", sqrsbh);
		// The flag is sent as its decimal text, e.g. flag 3 gives type "3", and with a missing
		// flag extra type "0" is sent with the fields of the last branch.
		map.put("type", flag + "");
		map.put("sqly", sqly);
		map.put("hjje", hjje);
		map.put("goods", goods);

		// Each branch adds only the fields its layout showed, so the server receives the same data
		// the user confirmed; hjse is added in every branch except flags 1 and 2.
		if (flag == 1 || flag == 2) {
			map.put("fkfmc", fkf_name);
			map.put("skfmc", skf_name);
			map.put("skfsbh", skf_number);
		} else if (flag == 3) {

			map.put("ghfmc", ghf_name);
			map.put("ghfsbh", ghf_number);
			map.put("ghfdz", ghf_address);
			map.put("ghfdh", ghf_phone);
			map.put("ghfyhzh", ghf_bank);

			map.put("xhfmc", xhf_name);
			map.put("xhfsbh", xhf_number);
			map.put("xhfdz", xhf_address);
			map.put("xhfdh", xhf_phone);
			map.put("xhfyhzh", xhf_bank);
			map.put("hjse", hjse);

		} else if (flag == 4) {
			map.put("cyrmc", cyr_name);
			map.put("cyrsbh", cyr_number);
			map.put("spfmc", spf_name);
			map.put("shrmc", shr_name);
			map.put("fhrmc", fhr_name);
			map.put("dddxx", hy_address);
			map.put("hycz", hy_type);
			map.put("hychd", hy_car_number);
			map.put("hyccdw", hy_weight);
			map.put("hjse", hjse);
		}else {
			map.put("cyrmc", cyr_name);
			map.put("cyrsbh", cyr_number);
			map.put("cyrdz", cyr_address);
			map.put("cyrdh", cyr_phone);
			map.put("cyryhzh", cyr_bank);
			map.put("spfmc", spf_name);
			map.put("spfsbh", spf_number);
			map.put("spfdz", spf_address);
			map.put("spfdh", spf_phone);
			map.put("spfyhzh", spf_bank);
			map.put("shrmc", shr_name);
			map.put("shrsbh", shr_number);
			map.put("fhrmc", fhr_name);
			map.put("fhrsbh", fhr_number);
			map.put("dddxx", hy_address);
			map.put("hycz", hy_type);
			map.put("hychd", hy_car_number);
			map.put("hyccdw", hy_weight);
			map.put("hjse", hjse);
		}

		// The endpoint is built from the application's current domain plus the fixed issue path,
		// and the request carries both listeners below.
		EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(
				application.getDomain(), "/v2/Tax/invoice/issue_invoice"),
				requestSuccessListener(), requestErrorListener(), map);

		// The request only runs once it is queued here; the reply comes back through
		// requestSuccessListener or requestErrorListener.
		RequestManager.addRequest(request);
	}

	/**
	 * Created with the no-argument Handler constructor, it is bound to the looper of the thread
	 * that builds the activity, so handleMessage runs there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Concatenating with "" turns a null name into the text "null", so fields unused by
			// the current flag are stored as that text.
			InvoiceBean invoiceBean = new InvoiceBean();
			invoiceBean.setApplyer_name(sqrmc);
			invoiceBean.setSpf_name("" + spf_name);
			invoiceBean.setCyr_name("" + cyr_name);
			invoiceBean.setShr_name("" + shr_name);
			invoiceBean.setFhr_name("" + fhr_name);
			invoiceBean.setHy_name("" + hy_address);
			invoiceBean.setFkf_name("" + fkf_name);
			invoiceBean.setSkf_name("" + skf_name);
			invoiceBean.setGhf_name("" + ghf_name);
			invoiceBean.setXhf_name("" + xhf_name);
			// The local record is saved before the check below, so the count it reads already
			// includes this invoice.
			InvoiceOpenService.addInvoiceOpen(getApplicationContext(),
					invoiceBean);
			// The check runs after each single add, so it fires only on the add that makes the
			// count exactly 6.
			if (InvoiceOpenService
					.queryInvoiceOpenLine(getApplicationContext()) == 6) {
				InvoiceOpenService.deleteInvoiceOpen(getApplicationContext());
			}
			// These static references must have been set by those screens; if any is null a
			// NullPointerException here stops the remaining finishes and the success toast, though
			// the local record is already saved.
			InvoiceOpenActivity.activity.finish();
			InvoiceOpenAddActivity.activity.finish();
			InvoiceOpenMessageActivity.activity.finish();
			finishActivity();
			// msg.obj is the reply JSONObject placed there by onResponse, and its message text is
			// shown with the success icon.
			JSONObject jsonObj = (JSONObject) msg.obj;
			Util.toastDialog(InvoiceOpenSureActivity.this,
					jsonObj.optString("message"), R.drawable.success, Toast.LENGTH_SHORT);
		}
	};

	private Response.Listener<JSONObject> requestSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				// The dialog is dismissed before the code check, so it closes on failure codes
				// too.
				UIHelper.dissmissProgressDialog(pdDialog);
				// A reply without a code reads as -1 and is treated as a failure, showing the
				// server's message with the error icon; only code 0 goes through handler.
				if (jsonObj.optInt("code", -1) == 0) {
					Message msg = new Message();
					msg.obj = jsonObj;
					handler.sendMessage(msg);
				} else {
					Util.toastDialog(InvoiceOpenSureActivity.this,
							jsonObj.optString("message"), R.drawable.error, Toast.LENGTH_SHORT);
				}
			}

		};
	}

	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network and server errors skip the handler, so nothing is stored and no screen
				// is closed; the user stays here and can submit again.
				Logger.d("ysyc map", "error");
				UIHelper.dissmissProgressDialog(pdDialog);
				UIHelper.noNetworkTip(getApplicationContext(), error);
			}
		};
	}

}
