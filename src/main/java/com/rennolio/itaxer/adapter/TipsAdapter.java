/*
 * Lists HelperBean titles, one per row, with a divider under every row except the last. The list
 * is held by reference, and rows are reused through a tag holder.
 */
package com.rennolio.itaxer.adapter;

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

/**
 * 小贴士列表适配器：每行显示一条贴士的标题和分隔线
 */
public class TipsAdapter extends BaseAdapter {

	/**
	 * The empty initial list is replaced by the constructor's argument, so the adapter reads
	 * whatever list the caller passed.
	 */
	private List<HelperBean> listHelperBeans = new ArrayList<HelperBean>();
	private Context context;
	private LayoutInflater layout;

	public TipsAdapter(Context context, List<HelperBean> listHelperBeans) {
		this.context = context;
		this.listHelperBeans = listHelperBeans;
		layout = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listHelperBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return listHelperBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated with a null parent, so the row's root layout parameters from the XML are
			// not applied.
			convertView = layout.inflate(R.layout.tips_item, null);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tips_item_title);
			viewHolder.ivLine = (ImageView) convertView.findViewById(R.id.tips_item_line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvTitle.setText(listHelperBeans.get(position).getTitle());
		// 最后一行不显示分隔线；两种情况都要设置，因为行会被复用
		if (getCount() - 1 == position) {
			viewHolder.ivLine.setVisibility(View.GONE);
		} else {
			viewHolder.ivLine.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Caches the title and divider views in the tag of a recycled row.
	 */
	class ViewHolder {
		private TextView tvTitle;
		private ImageView ivLine;
	}
}
