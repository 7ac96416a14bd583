/*
 * Binds HelperBean titles to rows of the helper_type_item layout, drawing a divider under each row
 * but the last. A ViewHolder saved as the row's tag keeps the title and divider views, so recycled
 * rows skip findViewById.
 */
package com.rennolio.itaxer.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennolio.itaxer.bean.HelperBean;
import com.rennolio.itaxer.changchun.R;

import java.util.ArrayList;
import java.util.List;

public class HelperTypeAdapter extends BaseAdapter {

	private List<HelperBean> listHelperBeans=new ArrayList<HelperBean>();
	private Context context;
	private LayoutInflater layout;

	public HelperTypeAdapter(Context context,List<HelperBean> listHelperBeans){
		this.context=context;
		this.listHelperBeans=listHelperBeans;
		layout=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {

		return listHelperBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// 初始化Holder
		ViewHolder viewHolder = null;
		// A missing convertView means a new row is inflated and its holder stored; otherwise the
		// stored holder is reused.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layout.inflate(R.layout.helper_type_item, null);
			viewHolder.tvType = (TextView) convertView.findViewById(R.id.tv);
			viewHolder.ivLine = (ImageView) convertView.findViewById(R.id.etax_list_line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if(listHelperBeans.size()!=0){
			viewHolder.tvType.setText(listHelperBeans.get(position).getTitle());
		}
		
		// getCount() - 1 is the last index, e.g. 4 rows give 3, and only that row hides its
		// divider. Every other row sets the divider visible again because recycled views keep the
		// last state.
		if (getCount() - 1 == position) {
			viewHolder.ivLine.setVisibility(View.GONE);
		} else {
			viewHolder.ivLine.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		private ImageView ivLine;
		private TextView tvType;
	}
	

}
