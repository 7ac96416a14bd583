/*
 * Fills the taxpayer dropdown for the declaration query from the caller's list, showing each
 * entry's name and identification number in a recycled row.
 */
package com.rennolio.itaxer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennolio.itaxer.bean.DeclareQueryBean;
import com.rennolio.itaxer.changchun.R;

import java.util.List;

/**
 * 申报查询时选择纳税人的下拉列表：每行显示纳税人名称和纳税人识别号
 */
public class DeclareAdapter extends BaseAdapter {
	private List<DeclareQueryBean> listDeclareQueryBean;
	private Context context;
	private LayoutInflater layout;

	public DeclareAdapter(Context context, List<DeclareQueryBean> listDeclareQueryBean) {
		this.context = context;
		this.listDeclareQueryBean = listDeclareQueryBean;
		// The inflater is created once here and reused for every new row.
		layout = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listDeclareQueryBean.size();
	}

	@Override
	public Object getItem(int position) {
		return listDeclareQueryBean.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row is inflated only when there is no view to recycle. Its two text views are
		// looked up once and kept in the tag, so reused rows skip findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layout.inflate(R.layout.declare_item, null);
			viewHolder.tv_declare_name = (TextView) convertView.findViewById(R.id.tv_declare_name);
			viewHolder.tv_declare_number = (TextView) convertView.findViewById(R.id.tv_declare_number);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Text is set on every call, recycled or not, so a reused row never keeps the previous
		// entry's name or number.
		DeclareQueryBean declareQueryBean = listDeclareQueryBean.get(position);
		viewHolder.tv_declare_name.setText(declareQueryBean.getTax_name());
		viewHolder.tv_declare_number.setText(declareQueryBean.getTaxernumber());
		return convertView;
	}

	class ViewHolder {
		private TextView tv_declare_name;
		private TextView tv_declare_number;
	}
}
