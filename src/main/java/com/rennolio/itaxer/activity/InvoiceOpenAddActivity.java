/*
 * Builds a list of invoice line items on an Android screen and forwards it to
 * InvoiceOpenMessageActivity. Each item has a name, price, quantity and unit, plus spec, tax rate
 * and mileage depending on the integer flag passed in the launching intent. Adding an item
 * validates the form and computes the amount as price times quantity and the tax as amount times
 * rate over 100. It then rebuilds the running totals hjje and hjse over the whole list. A swipe
 * deletion subtracts the removed item from those totals, and the confirm button serialises the
 * list to a JSON array whose keys depend on flag.
 */
package com.rennolio.itaxer.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennolio.itaxer.adapter.InvoiceOpenAddAdapter;
import com.rennolio.itaxer.bean.InvoiceBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.util.Arith;
import com.rennolio.itaxer.util.Contant;
import com.rennolio.itaxer.util.Util;
import com.rennolio.itaxer.view.SwipeMenu;
import com.rennolio.itaxer.view.SwipeMenuCreator;
import com.rennolio.itaxer.view.SwipeMenuItem;
import com.rennolio.itaxer.view.SwipeMenuListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceOpenAddActivity extends BaseActivity implements View.OnClickListener{
	private InvoiceOpenAddAdapter invoiceOpenAddAdapter;// 商品适配器
	private SwipeMenuListView listView;
	private TextView tv_title,tv_label3,tv_label4,tv_label,tv_tax_e_totel,tv_tax_totel,tv_je_totel;
	private EditText et_name,et_price,et_number,et_unit,et_standard,et_tax_rate,et_distance;
	private ImageView iv_plus,iv_sure,imageView2,imageView6,imageView7;
	private LinearLayout ll_add,ll_standard,ll_tax_rate,ll_distance;
	/**
	 * The adapter holds this same list instance, so every add or remove must be followed by
	 * notifyDataSetChanged for the rows to match.
	 */
	private List<InvoiceBean> listInvoiceBeans = new ArrayList<InvoiceBean>();
	private DecimalFormat df;
	private String applyer,applyer_number,invoice_type,sqly;
	/**
	 * Mode from the intent, defaulting to 0. It decides which input rows are hidden, which fields
	 * are required and which JSON keys each item gets.
	 */
	private int flag;
	/**
	 * Running amount and tax sums over listInvoiceBeans. They stay null until the first item is
	 * added, are rebuilt from scratch on each add and are decremented on each delete.
	 */
	private Double hjje,hjse;
	/**
	 * Set to the current instance in init, so it refers to the most recently created screen.
	 */
	public static InvoiceOpenAddActivity activity = null;
	private RelativeLayout rl_totel,rl_tax_totel_label;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invoice_open_add);
		init();
	}
	private void init(){
		// The pattern always prints two decimals, so 12.5 shows as "12.50" and 3 shows as "3.00".
		df=new DecimalFormat("0.00");
		df.setMaximumFractionDigits(2);//最大两位小数
		activity = this;
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_label3 = (TextView) findViewById(R.id.tv_label3);
		tv_label4 = (TextView) findViewById(R.id.tv_label4);
		tv_label = (TextView) findViewById(R.id.tv_label);
		tv_tax_e_totel = (TextView) findViewById(R.id.tv_tax_e_totel);
		tv_je_totel = (TextView) findViewById(R.id.tv_je_totel);
		tv_tax_totel = (TextView) findViewById(R.id.tv_tax_totel);
		listView = (SwipeMenuListView) findViewById(R.id.listView1);
		rl_totel = (RelativeLayout) findViewById(R.id.rl_totel);
		rl_tax_totel_label = (RelativeLayout) findViewById(R.id.rl_tax_totel_label);
		ll_add = (LinearLayout) findViewById(R.id.ll_add);
		ll_standard = (LinearLayout) findViewById(R.id.ll_standard);
		ll_tax_rate = (LinearLayout) findViewById(R.id.ll_tax_rate);
		ll_distance = (LinearLayout) findViewById(R.id.ll_distance);
		iv_plus = (ImageView) findViewById(R.id.iv_plus);
		imageView2 = (ImageView)findViewById(R.id.imageView2);
		imageView6 = (ImageView)findViewById(R.id.imageView6);
		imageView7 = (ImageView)findViewById(R.id.imageView7);
		iv_sure = (ImageView) findViewById(R.id.iv_sure);
		et_name = (EditText) findViewById(R.id.et_name);
		et_standard = (EditText) findViewById(R.id.et_standard);
		et_price = (EditText) findViewById(R.id.et_price);
		et_number = (EditText) findViewById(R.id.et_number);
		et_unit = (EditText) findViewById(R.id.et_unit);
		et_tax_rate = (EditText) findViewById(R.id.et_tax_rate);
		et_distance = (EditText) findViewById(R.id.et_distance);
		tv_title.setText("发票代开");
		iv_plus.setOnClickListener(this);
		iv_sure.setOnClickListener(this);
		Intent intent=getIntent();
		applyer=intent.getStringExtra("applyer");
		applyer_number=intent.getStringExtra("applyer_number");
		invoice_type=intent.getStringExtra("invoice_type");
		sqly=intent.getStringExtra("sqly");
		flag=intent.getIntExtra("flag", 0);
		// Flag 1 hides spec, tax rate and mileage; flag 2 hides tax rate and mileage; flag 3 hides
		// only mileage; every other flag keeps all rows visible.
		if(flag==1||flag==2){
			tv_label3.setVisibility(View.GONE);
			tv_label4.setVisibility(View.GONE);
			if(flag==1){
				ll_standard.setVisibility(View.GONE);
				ll_tax_rate.setVisibility(View.GONE);
				ll_distance.setVisibility(View.GONE);
				imageView2.setVisibility(View.GONE);
				imageView6.setVisibility(View.GONE);
				imageView7.setVisibility(View.GONE);
			}else{
				ll_tax_rate.setVisibility(View.GONE);
				ll_distance.setVisibility(View.GONE);
				imageView6.setVisibility(View.GONE);
				imageView7.setVisibility(View.GONE);
			}
		}else if(flag==3){
			ll_distance.setVisibility(View.GONE);
			imageView7.setVisibility(View.GONE);
		}
		// The adapter gets the flag too, presumably to render rows for the same set of fields.
		invoiceOpenAddAdapter = new InvoiceOpenAddAdapter(getApplicationContext(), listInvoiceBeans, flag);
		listView.setAdapter(invoiceOpenAddAdapter);
		ImageView iv_invoice_open_add_sure = (ImageView)findViewById(R.id.iv_invoice_open_add_sure);
		iv_invoice_open_add_sure.setOnClickListener(this);
		// create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:// 点击删除
					// The removed item's amount and tax are read before the row is removed,
					// because afterwards the position would point at the next item. For example,
					// totals 150.00 and 9.00 minus an item of 100 and 6 leave 50.00, 3.00 and a
					// grand total of 53.00.
					hjje=Arith.sub(hjje, Double.valueOf(listInvoiceBeans.get(position).getJe()));
					hjse=Arith.sub(hjse, Double.valueOf(listInvoiceBeans.get(position).getTax_e()));
					listInvoiceBeans.remove(position);
					invoiceOpenAddAdapter.notifyDataSetChanged();
					tv_je_totel.setText("￥"+df.format(hjje));
					tv_tax_e_totel.setText("￥"+df.format(Double.valueOf(hjse)));
					tv_tax_totel.setText("￥"+df.format(hjje+hjse));
					// This is an exact double comparison, so the total panels hide when the
					// subtraction lands on exactly zero, as it does after deleting the only item.
					if(hjje==0){
						rl_totel.setVisibility(View.GONE);
						rl_tax_totel_label.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
		Contant.setPricePoint(et_price);
		Contant.setPricePoint(et_number);
		Contant.setPricePoint(et_tax_rate);
	}
	
	/**
	 * Converts dp to pixels with the screen density and truncates to int, so 90 dp at density 2.0
	 * gives 180 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_plus) {
			// Toggles the add form. The totals stay hidden while the form is open; on closing,
			// they return only if the list has items, and the tax label returns only for flags
			// other than 1 and 2.
			if(!ll_add.isShown()){//如果未显示
				ll_add.setVisibility(View.VISIBLE);
				rl_totel.setVisibility(View.GONE);
				rl_tax_totel_label.setVisibility(View.GONE);
			}else{
				ll_add.setVisibility(View.GONE);
				if(listInvoiceBeans.size()>0){
					if(flag!=1&&flag!=2){
						rl_tax_totel_label.setVisibility(View.VISIBLE);
					}
					rl_totel.setVisibility(View.VISIBLE);
				}
			}
		}else if(v.getId() == R.id.iv_invoice_open_add_sure){
			// The first empty field in this chain shows its toast and stops the add. Spec is
			// required unless flag is 1, tax rate unless flag is 1 or 2, and mileage only for
			// flags 4 and 5.
			if(TextUtils.isEmpty(et_name.getText().toString().trim())){
				Util.toastDialog(InvoiceOpenAddActivity.this, "名称不能为空!", R.drawable.error,Toast.LENGTH_SHORT);
			}else if(flag!=1&&TextUtils.isEmpty(et_standard.getText().toString().trim())){
				Util.toastDialog(InvoiceOpenAddActivity.this, "规格不能为空!", R.drawable.error,Toast.LENGTH_SHORT);
			}else if(TextUtils.isEmpty(et_price.getText().toString().trim())){
				Util.toastDialog(InvoiceOpenAddActivity.this, "单价不能为空!", R.drawable.error,Toast.LENGTH_SHORT);
			}else if(TextUtils.isEmpty(et_number.getText().toString().trim())){
				Util.toastDialog(InvoiceOpenAddActivity.this, "数量不能为空!", R.drawable.error,Toast.LENGTH_SHORT);
			}else if(TextUtils.isEmpty(et_unit.getText().toString().trim())){
				Util.toastDialog(InvoiceOpenAddActivity.this, "单位不能为空!", R.drawable.error,Toast.LENGTH_SHORT);
			}else if(flag!=1&&flag!=2&&TextUtils.isEmpty(et_tax_rate.getText().toString().trim())){
				Util.toastDialog(InvoiceOpenAddActivity.this, "税率不能为空!", R.drawable.error,Toast.LENGTH_SHORT);
			}else if((flag==4||flag==5)&&TextUtils.isEmpty(et_distance.getText().toString().trim())){
				Util.toastDialog(InvoiceOpenAddActivity.this, "计费里程不能为空!", R.drawable.error,Toast.LENGTH_SHORT);
			}else{
				ll_add.setVisibility(View.GONE);
				InvoiceBean invoiceBean = new InvoiceBean();
				invoiceBean.setName(et_name.getText().toString());
				invoiceBean.setPrice(et_price.getText().toString());
				invoiceBean.setNumber(et_number.getText().toString());
				invoiceBean.setUnit(et_unit.getText().toString());
				invoiceBean.setStandard(et_standard.getText().toString());
				// An empty tax rate, as in modes where the row is hidden, is stored as "1", so tax
				// becomes one percent of the amount.
				invoiceBean.setTax_rate(TextUtils.isEmpty(et_tax_rate.getText().toString())?"1" :et_tax_rate.getText().toString());
				invoiceBean.setDistance(et_distance.getText().toString());
				//计算金额和税额
				invoiceBean.setJe(""+Arith.mul(Double.valueOf(et_price.getText().toString()), Double.valueOf(et_number.getText().toString())));
				invoiceBean.setTax_e(""+Arith.div(Arith.mul(Double.valueOf(invoiceBean.getJe().toString()), Double.valueOf(invoiceBean.getTax_rate().toString())),100.0));
				listInvoiceBeans.add(invoiceBean);
				invoiceOpenAddAdapter.notifyDataSetChanged();	
				listView.setVisibility(View.VISIBLE);
				rl_totel.setVisibility(View.VISIBLE);
				// In flags 1 and 2 the tax label row is made invisible and the tax sum is removed
				// from the layout, while the amount total still shows.
				if(flag!=1&&flag!=2){
					rl_tax_totel_label.setVisibility(View.VISIBLE);
				}else{
					rl_tax_totel_label.setVisibility(View.INVISIBLE);
					tv_label.setVisibility(View.GONE);
					tv_tax_e_totel.setVisibility(View.GONE);
				}
				// The totals are rebuilt over the whole list on each add, which also turns the
				// initial null into a number.
				hjje=0.0;
				hjse=0.0;
				for(int i=0;i<listInvoiceBeans.size();i++){
					hjje=Arith.add(hjje, Double.valueOf(listInvoiceBeans.get(i).getJe()));
					hjse=Arith.add(hjse, Double.valueOf(listInvoiceBeans.get(i).getTax_e()));
				}
				tv_je_totel.setText("￥"+df.format(hjje));
				tv_tax_e_totel.setText("￥"+df.format(Double.valueOf(hjse)));
				// The grand total is the amount sum plus the tax sum, formatted to two decimals.
				tv_tax_totel.setText("￥"+df.format(hjje+hjse));
				// The fields are cleared so the next item starts blank, including fields hidden by
				// the current flag.
				et_name.setText("");
				et_price.setText("");
				et_number.setText("");
				et_unit.setText("");
				et_standard.setText("");
				et_tax_rate.setText("");
				et_distance.setText("");
				// 查找当前焦点的view
				View view = getCurrentFocus();
				if (view != null) {
					InputMethodManager manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
					// 隐藏键盘
					manager.hideSoftInputFromWindow(view.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);			
				}
			}
		}else if(v.getId()==R.id.iv_sure){
			// A non-empty list implies at least one add ran, so hjje and hjse are set when they
			// are passed on below.
			if(listInvoiceBeans.size()!=0){
				JSONArray jsonarray=new JSONArray();
				for(int i=0;i<listInvoiceBeans.size();i++){
					JSONObject jsonObj;
					try {
						jsonObj = new JSONObject();
						// Every object gets spmc, spdj, spsl, spdw and spje. Flag 2 adds spgg;
						// flag 3 adds spgg, spsli and spse; flags 4 and 5 also add jflc; all other
						// flags keep only the five base keys.
						jsonObj.put("spmc", listInvoiceBeans.get(i).getName().toString());
						jsonObj.put("spdj", listInvoiceBeans.get(i).getPrice().toString());
						jsonObj.put("spsl", listInvoiceBeans.get(i).getNumber().toString());
						jsonObj.put("spdw", listInvoiceBeans.get(i).getUnit().toString());
						jsonObj.put("spje", listInvoiceBeans.get(i).getJe().toString());
						if(flag==2){
							jsonObj.put("spgg", listInvoiceBeans.get(i).getStandard().toString());
						}else if(flag==3){
							jsonObj.put("spgg", listInvoiceBeans.get(i).getStandard().toString());
							jsonObj.put("spsli", listInvoiceBeans.get(i).getTax_rate().toString());
							jsonObj.put("spse", listInvoiceBeans.get(i).getTax_e().toString());
						}else if (flag==4||flag==5){
							jsonObj.put("spgg", listInvoiceBeans.get(i).getStandard().toString());
							jsonObj.put("spsli", listInvoiceBeans.get(i).getTax_rate().toString());
							jsonObj.put("spse", listInvoiceBeans.get(i).getTax_e().toString());
							jsonObj.put("jflc", listInvoiceBeans.get(i).getDistance().toString());
						}
						jsonarray.put(jsonObj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Intent intent = new Intent(getApplicationContext(),
						InvoiceOpenMessageActivity.class);
				intent.putExtra("flag", flag);
				intent.putExtra("applyer", applyer);
				intent.putExtra("applyer_number", applyer_number);
				intent.putExtra("invoice_type", invoice_type);
				intent.putExtra("sqly", sqly);
				// The totals travel as plain Double strings such as "60.0", not in the two-decimal
				// display format.
				intent.putExtra("hjje", String.valueOf(hjje));
				intent.putExtra("hjse", String.valueOf(hjse));
				// The receiving screen gets the applicant extras unchanged, plus the flag, both
				// totals and the goods JSON text.
				intent.putExtra("goods", jsonarray.toString());
				intent.putExtra("listInvoiceBeans", listInvoiceBeans.toArray());
				startActivity(intent);
				intoActivity();	
			}else{
				Util.toastDialog(InvoiceOpenAddActivity.this, "商品信息不能为空!", R.drawable.error,Toast.LENGTH_SHORT);
			}
		}
	}
}
