/*
 * Shows a grid of strings as buttons and highlights one chosen cell. The selected index lives in
 * selectItem, which starts at -1 and is changed from outside through setSelectItem. getView
 * compares each position against it to pick the row background.
 */
package com.rennolio.itaxer.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.rennolio.itaxer.changchun.R;

import java.util.ArrayList;
import java.util.List;

public class GridViewAdapter extends BaseAdapter {
	private List<String> lists = new ArrayList<String>();
	private Context context;
	private LayoutInflater layout;
	/**
	 * -1 never equals a row position, so it stands for no selection.
	 */
	private int selectItem = -1;

	// 通过构造器传递数据源，Activity上下文
	public GridViewAdapter(Context context, List<String> lists) {
		this.context = context;
		this.lists = lists;
		layout = LayoutInflater.from(context);
	}

	public int getCount() {
		return lists.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layout.inflate(R.layout.grid_item, null);
			viewHolder.btnIdentity = (Button) convertView
					.findViewById(R.id.radio_item_btn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.btnIdentity.setText(lists.get(position));
		// A new listener is attached on every bind, so a recycled button carries the position of
		// the row it now shows rather than its earlier one.
		viewHolder.btnIdentity.setOnClickListener(new Onclick(
				viewHolder.btnIdentity, position));
		// Both branches set a colour because a recycled view may still be blue from an earlier
		// selected row.
		if (position == selectItem) {
			convertView.setBackgroundColor(Color.BLUE);
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}

	public class ViewHolder {
		public Button btnIdentity;
	}

	class Onclick implements View.OnClickListener {
		public TextView btnIdentity;
		private int position;

		public Onclick(TextView btnIdentity, int position) {
			this.btnIdentity = btnIdentity;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			
		}
	}
	/**
	 * Only stores the index; rows repaint on the next getView pass, such as after the adapter is
	 * told its data changed.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	public int getSelectItem() {
		return selectItem;
	}

}
