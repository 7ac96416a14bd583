/*
 * First step of an invoice issuing request: the user enters applicant name, applicant
 * identification number, invoice type and reason, and the next button passes them to
 * InvoiceOpenAddActivity. Two dropdown popups help fill the form. One lists applicant names loaded
 * through InvoiceOpenService, and the other lists five fixed invoice types. Choosing a type sets
 * flag to its 1-based position, and flag travels with the text fields.
 */
package com.rennolio.itaxer.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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

import java.util.ArrayList;
import java.util.List;

public class InvoiceOpenActivity extends BaseActivity implements View.OnClickListener{

	private TextView tv_title;
	private EditText et_name,et_identity_num,et_invoice_type,et_result;
	private PopupWindow popupName,popupType;
	private ImageView iv_next;
	/**
	 * Rows shown by the name popup; replaced each time it opens, so item clicks index the same
	 * list the adapter shows.
	 */
	private List<InvoiceBean> lists;
	/**
	 * Set to the current instance in init and not cleared here, so it exposes the latest created
	 * instance to other classes.
	 */
	public static InvoiceOpenActivity activity = null;
	/**
	 * Passed on as the "flag" extra. It starts at 1, the first type in the list, and changes only
	 * when a type is picked from the popup, so a type typed by hand keeps the previous value.
	 */
	private int flag=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invoice_open);
		init();
	}

	private void init(){
		activity = this;
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_next = (ImageView) findViewById(R.id.iv_next);
		et_name = (EditText) findViewById(R.id.et_name);
		et_identity_num  = (EditText) findViewById(R.id.et_identity_num);
		et_invoice_type = (EditText) findViewById(R.id.et_invoice_type);
		et_result = (EditText) findViewById(R.id.et_result);
		
		tv_title.setText("发票代开");
		iv_next.setOnClickListener(this);
		lists = new ArrayList<InvoiceBean>();
	}
	/**
	 * Each check shows its message and returns, so only the first empty field is reported;
	 * whitespace-only text counts as empty, but the untrimmed text is what gets sent.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.iv_next){
			if(TextUtils.isEmpty(et_name.getText().toString().trim())){
				Util.toastDialog(this, "申请人名称不能为空!", R.drawable.error, Toast.LENGTH_SHORT);
				return;
			} else if(TextUtils.isEmpty(et_identity_num.getText().toString().trim())){
				Util.toastDialog(this, "申请人识别号或证件号不能为空!", R.drawable.error, Toast.LENGTH_SHORT);
				return;
			} else if(TextUtils.isEmpty(et_invoice_type.getText().toString().trim())){
				Util.toastDialog(this, "发票类型不能为空!", R.drawable.error, Toast.LENGTH_SHORT);
				return;
			} else if(TextUtils.isEmpty(et_result.getText().toString().trim())){
				Util.toastDialog(this, "申请理由不能为空!", R.drawable.error, Toast.LENGTH_SHORT);
				return;
			} else {
				Intent intent = new Intent(getApplicationContext(),InvoiceOpenAddActivity.class);
				intent.putExtra("flag", flag);
				intent.putExtra("applyer", et_name.getText().toString());
				intent.putExtra("applyer_number", et_identity_num.getText().toString());
				intent.putExtra("invoice_type", et_invoice_type.getText().toString());
				intent.putExtra("sqly", et_result.getText().toString());
				startActivity(intent);
				intoActivity();
			}
		}
	}

	/**
	 * Builds a new popup under the name row each time it opens, as wide as that row, then fills it
	 * from InvoiceOpenService.
	 */
	private void popAddNameView(){
		RelativeLayout rl_name = (RelativeLayout) findViewById(R.id.rl_name);
		View pop_add_name = getLayoutInflater().inflate(R.layout.listview, null);
		ListView mListView = (ListView) pop_add_name.findViewById(R.id.lv_list);
		popupName = new PopupWindow(pop_add_name, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		// 这里设置的是整个弹出框的宽度
		popupName.setWidth(rl_name.getWidth());
		popupName.setOutsideTouchable(false);
		popupName.setFocusable(true);
		pop_add_name.setFocusableInTouchMode(true);
		popupName.setBackgroundDrawable(new PaintDrawable());
		popupName.setAnimationStyle(R.style.PopupWindowAnimation);
		popupName.showAsDropDown(rl_name, 0, 0);
		popupName.update();
		//数据
		lists = InvoiceOpenService.queryInvoiceOpen(getApplicationContext());
		CommonAdapter<InvoiceBean> adapter = new CommonAdapter<InvoiceBean>(getApplicationContext(),lists,R.layout.listview_item) {
			
			@Override
			public void convert(ViewHolder helper, InvoiceBean item) {
				helper.setText(R.id.tv_content, item.getApplyer_name());
			}
		};
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads from the field list, which the adapter was built on, so position matches
				// the row tapped.
				et_name.setText(lists.get(position).getApplyer_name());
				popupName.dismiss();
				// Moves the cursor to the end of the chosen name so further typing appends to it.
				Editable e = et_name.getText();
				if (e instanceof Spannable) {
					Spannable spanText = (Spannable) e;
					Selection.setSelection(spanText, e.length());
				}
			}
			
		});
	}
	
	// 弹出名字list
	public void queryDatabase(View v) {
		// Takes a View so it fits the click handler form; it only opens the name popup.
		popAddNameView();
	}

	//弹出类型
	public void invoiveType(View view){
		popTypeView();
	}
	
	private void popTypeView(){
		// Hides the soft keyboard first so it does not cover the dropdown.
		View v = this.getCurrentFocus();
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
		RelativeLayout rl_invoice_type = (RelativeLayout) findViewById(R.id.rl_invoice_type);
		View pop_type_view = getLayoutInflater().inflate(R.layout.listview, null);
		ListView mListView = (ListView) pop_type_view.findViewById(R.id.lv_list);
		popupType = new PopupWindow(pop_type_view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		// 这里设置的是整个弹出框的宽度
		popupType.setWidth(rl_invoice_type.getWidth());
		popupType.setOutsideTouchable(false);
		popupType.setFocusable(true);
		pop_type_view.setFocusableInTouchMode(true);
		popupType.setBackgroundDrawable(new PaintDrawable());
		popupType.setAnimationStyle(R.style.PopupWindowAnimation);
		popupType.showAsDropDown(rl_invoice_type, 0, 0);
		popupType.update();
		//数据
		final List<String> lists = new ArrayList<String>();
		lists.add("普通发票");
		lists.add("增值税发票");
		lists.add("增值税专用发票");
		lists.add("货物运输普通发票");
		lists.add("货物运输专用发票");
		
		CommonAdapter<String> adapter = new CommonAdapter<String>(getApplicationContext(),lists,R.layout.listview_item) {
			
			@Override
			public void convert(ViewHolder helper, String item) {
				helper.setText(R.id.tv_content, item);
			}
		};
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				et_invoice_type.setText(lists.get(position).toString());
				popupType.dismiss();
				// Position is 0-based, so picking 增值税专用发票 (index 2) gives flag 3; the five entries
				// map to 1 through 5.
				flag = position+1;
			}
			
		});
	}
}
