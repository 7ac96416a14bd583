/*
 * Displays one declaration record handed over by DeclareQueryActivity. init looks up the labels,
 * reads the bean from the Intent and, when present, copies into them its taxpayer number, taxable
 * period, the ynse, yjse, jmse and ybtse amounts, declaration date and item name.
 */
package com.rennolio.itaxer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rennolio.itaxer.bean.DeclareQueryBean;
import com.rennolio.itaxer.changchun.R;

/**
 * 申报查询的详情
 */
public class DeclareQueryDedetailsActivity extends BaseActivity {
	
	private TextView tv_title;
	
	private TextView tv_taxernumber;
	private TextView tv_taxable_date_begin;
	private TextView tv_taxable_date_end;
	private TextView tv_declare_query_details_ynse;
	private TextView tv_declare_query_details_yjse;
	private TextView tv_declare_query_details_jmse;
	private TextView tv_declare_query_details_ybtse;
	private TextView tv_declare_query_details_declare_date;
	private TextView tv_declare_query_details_item_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.declare_query_details);
		init();
	}
	
	private void init(){
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_taxernumber = (TextView) findViewById(R.id.tv_taxernumber);
		tv_taxable_date_begin = (TextView) findViewById(R.id.tv_taxable_date_begin);
		tv_taxable_date_end = (TextView) findViewById(R.id.tv_taxable_date_end);
		tv_declare_query_details_ynse = (TextView) findViewById(R.id.tv_declare_query_details_ynse);
		tv_declare_query_details_yjse = (TextView) findViewById(R.id.tv_declare_query_details_yjse);
		tv_declare_query_details_jmse = (TextView) findViewById(R.id.tv_declare_query_details_jmse);
		tv_declare_query_details_ybtse = (TextView) findViewById(R.id.tv_declare_query_details_ybtse);
		tv_declare_query_details_declare_date = (TextView) findViewById(R.id.tv_declare_query_details_declare_date);
		tv_declare_query_details_item_name = (TextView) findViewById(R.id.tv_declare_query_details_item_name);
		
		tv_title.setText("申报查询");
		// If the extra is missing, the labels keep their layout text and only the title is set.
		DeclareQueryBean declareQueryBean = (DeclareQueryBean) getIntent().getSerializableExtra("declareQueryBean");
		if(declareQueryBean!=null){
			setValue(declareQueryBean);
		}
		
	}
	
	/**
	 * Each value is shown exactly as the bean holds it, with no formatting or conversion.
	 */
	private void setValue(DeclareQueryBean declareQueryBean){
		tv_taxernumber.setText(declareQueryBean.getTaxernumber());
		tv_taxable_date_begin.setText(declareQueryBean.getTaxable_date_begin());
		tv_taxable_date_end.setText(declareQueryBean.getTaxable_date_end());
		
		tv_declare_query_details_ynse.setText(declareQueryBean.getYnse());
		tv_declare_query_details_yjse.setText(declareQueryBean.getYjse());
		tv_declare_query_details_jmse.setText(declareQueryBean.getJmse());
		tv_declare_query_details_ybtse.setText(declareQueryBean.getYbtse());
		
		tv_declare_query_details_declare_date.setText(declareQueryBean.getDeclareDate());
		tv_declare_query_details_item_name.setText(declareQueryBean.getDeclareItemName());
	}
	
	@Override
	public void back(View view){
		finishActivity();
	}
}
