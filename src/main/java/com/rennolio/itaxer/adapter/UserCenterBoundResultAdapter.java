/*
 * Shows bound taxpayers, one TaxPersonBean per row: company name, labelled identity number, an
 * optional legal-person name and an optional type. Each row handles its own click and opens
 * UserCenterBoundTaxerActivity with that row's bean. Optional fields are hidden when empty, and
 * they are reset on every bind because rows are recycled.
 */
package com.rennolio.itaxer.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennolio.itaxer.activity.UserCenterBoundTaxerActivity;
import com.rennolio.itaxer.bean.TaxPersonBean;
import com.rennolio.itaxer.changchun.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 已绑定纳税人列表适配器：每行显示纳税人名称、识别号、法人姓名和纳税人类型
 */
public class UserCenterBoundResultAdapter extends BaseAdapter {

	private List<TaxPersonBean> listTaxPersons = new ArrayList<TaxPersonBean>();
	private Context context;
	private LayoutInflater layout;

	public UserCenterBoundResultAdapter(Context context, List<TaxPersonBean> listTaxPersons) {
		this.context = context;
		this.listTaxPersons = listTaxPersons;
		layout = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listTaxPersons.size();
	}

	@Override
	public Object getItem(int position) {
		return listTaxPersons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Every bind sets a new click listener, so a recycled row opens the bean it currently shows.
	 */
	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layout.inflate(R.layout.user_center_bound_result_item, null);
			viewHolder.companyName = (TextView) convertView.findViewById(R.id.user_center_bound_result_company);
			viewHolder.identity = (TextView) convertView.findViewById(R.id.user_center_bound_result_identity);
			viewHolder.realName = (TextView) convertView.findViewById(R.id.user_center_bound_result_realname);
			viewHolder.payerType = (TextView) convertView.findViewById(R.id.user_center_bound_result_type);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Declared final because the click listener below captures it.
		final TaxPersonBean taxPerson = listTaxPersons.get(position);
		// 点击一行：带着这条绑定打开绑定界面进行修改（列表所在界面的上下文启动）
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(parent.getContext(), UserCenterBoundTaxerActivity.class);
				// The target screen receives flag "0" and the bean; putExtra with a bean compiles
				// only if TaxPersonBean is Serializable or Parcelable.
				intent.putExtra("flag", "0");
				intent.putExtra("taxPersonBean", taxPerson);
				parent.getContext().startActivity(intent);
			}
		});
		viewHolder.companyName.setText(taxPerson.getCompanyName());
		viewHolder.identity.setText("识别号：" + taxPerson.getIdentity());
		// 没有法人姓名时不显示这一行（行会被复用，两种情况都要设置）
		if (TextUtils.isEmpty(taxPerson.getRealName())) {
			viewHolder.realName.setVisibility(View.GONE);
		} else {
			viewHolder.realName.setVisibility(View.VISIBLE);
			viewHolder.realName.setText("法人姓名：" + taxPerson.getRealName());
		}
		// Same rule as the legal-person name: a null or empty type hides the view, so a recycled
		// row does not keep the previous type.
		if (TextUtils.isEmpty(taxPerson.getPayerType())) {
			viewHolder.payerType.setVisibility(View.GONE);
		} else {
			viewHolder.payerType.setVisibility(View.VISIBLE);
			viewHolder.payerType.setText(taxPerson.getPayerType());
		}
		return convertView;
	}

	/**
	 * Per-row cache of the four text views, stored as the row's tag.
	 */
	class ViewHolder {
		private TextView companyName;//纳税人名称
		private TextView identity;//识别号
		private TextView realName;//法人姓名
		private TextView payerType;//纳税人类型
	}
}
