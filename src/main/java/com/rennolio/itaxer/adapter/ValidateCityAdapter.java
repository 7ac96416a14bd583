/*
 * Shows an array of city names as plain text rows, one row per array element, using a
 * single-TextView ViewHolder kept as the view tag.
 */
package com.rennolio.itaxer.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennolio.itaxer.changchun.R;

import java.util.ArrayList;
import java.util.List;

public class ValidateCityAdapter extends BaseAdapter {

	private List<String> lists = new ArrayList<String>();
	private String[] cityValues = {};
	private Context context;
	private LayoutInflater layout;

	/**
	 * The array is kept by reference and sets the row count. An empty array yields no rows, while
	 * null would make getCount throw.
	 */
	public ValidateCityAdapter(Context context, String[] cityValues) {
		this.context = context;
		this.cityValues = cityValues;
		layout = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return cityValues.length;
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
		ViewHolder viewHolder;
		// The layout is inflated only for a fresh row. A recycled row reuses the TextView cached
		// in its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layout.inflate(R.layout.listview_item, null);
			viewHolder.tv_Content = (TextView) convertView
					.findViewById(R.id.tv_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The list view asks only for positions below getCount, so the index stays within the
		// array.
		viewHolder.tv_Content.setText(cityValues[position]);
		return convertView;
	}

	class ViewHolder {
		private TextView tv_Content;
	}
}
