/*
 * Builds the first-level message list: one row per MessageBean showing the bound taxpayer name, an
 * unread marker and a bottom divider. getView inflates message_item only when no view is being
 * recycled, keeps its views in a ViewHolder tag, then rebinds marker, name and divider for the
 * position. For a null bean the marker and name stay as the recycled view had them, while the
 * divider is still set.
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

import com.rennolio.itaxer.bean.MessageBean;
import com.rennolio.itaxer.changchun.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息一级列表适配器.
 * 
 */
public class MessageAdapter extends BaseAdapter {
	private List<MessageBean> listMessageBean = new ArrayList<MessageBean>();
	private Context context;
	private LayoutInflater layout;

	public MessageAdapter(Context context, List<MessageBean> listMessageBean) {
		this.context = context;
		this.listMessageBean = listMessageBean;
		layout = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listMessageBean.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layout.inflate(R.layout.message_item, null);
			viewHolder.companyName = (TextView) convertView
					.findViewById(R.id.message_item_company);
			viewHolder.iv_unread_count = (ImageView) convertView
					.findViewById(R.id.iv_unread_count);
			viewHolder.iv_line = (ImageView) convertView
					.findViewById(R.id.message_item_list_line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MessageBean messageBean = listMessageBean.get(position);
		if (messageBean != null) {
			// The marker is hidden only when both counts are zero; unread_count 0 with push_count
			// 2 still shows it.
			if (messageBean.getUnread_count() == 0
					&& messageBean.getPush_count() == 0) {
				viewHolder.iv_unread_count.setVisibility(View.GONE);
			} else {
				viewHolder.iv_unread_count.setVisibility(View.VISIBLE);
			}

			viewHolder.companyName
					.setText(messageBean.getMessageBindingTaxPerson());
		}
		// The last row hides its divider with INVISIBLE, which keeps the row as tall as the
		// others; earlier rows set it back to VISIBLE because a recycled view may have been the
		// last row before.
		if ((this.getCount() - 1) == position) {
			viewHolder.iv_line.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.iv_line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		private TextView companyName;
		private ImageView iv_unread_count;
		private ImageView iv_line;
	}

}
