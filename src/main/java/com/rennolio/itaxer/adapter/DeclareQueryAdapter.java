/*
 * Binds a list of DeclareQueryBean objects to list rows, each row showing a declaration item name
 * and its date. The list passed to the constructor is kept by reference, and the row count follows
 * its size. getView reuses row views through a ViewHolder stored as the view's tag, so
 * findViewById runs only when a row is first inflated.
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

public class DeclareQueryAdapter extends BaseAdapter {
	private List<DeclareQueryBean> listDeclareQueryBean;
	private Context context;
	private LayoutInflater layout;
	
	public DeclareQueryAdapter(Context context,List<DeclareQueryBean> listDeclareQueryBean){
		this.context=context;
		this.listDeclareQueryBean=listDeclareQueryBean;
		layout=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return listDeclareQueryBean.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means the list has no recycled row to offer, so a new row is inflated
		// and its two TextViews are cached in a new holder; otherwise the holder cached earlier is
		// read back from the tag.
		ViewHolder viewHolder=null;
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView = layout.inflate(R.layout.declare_query_item,
					null);
			viewHolder.tv_declare_query_label=(TextView) convertView.findViewById(R.id.tv_declare_query_label);
			viewHolder.tv_declare_query_date=(TextView) convertView.findViewById(R.id.tv_declare_query_date);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		DeclareQueryBean declareQueryBean=listDeclareQueryBean.get(position);
		if(declareQueryBean!=null){
			viewHolder.tv_declare_query_label.setText(declareQueryBean.getDeclareItemName());
			// The date text is the fixed prefix string followed directly by getDeclareDate(), with
			// no separator added.
			viewHolder.tv_declare_query_date.setText("申报日期："+declareQueryBean.getDeclareDate());
		}
		return convertView;
	}
	
	
	class ViewHolder {
		private TextView tv_declare_query_label;
		private TextView tv_declare_query_date;
	}
}
