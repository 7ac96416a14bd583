/*
 * Builds the second-level message list: each CompanyBean becomes a row with a bracketed title, a
 * relative time, a description and an unread icon. Rows are inflated from message_company_item
 * once and reused through a ViewHolder tag. Every bind step sits inside a null check on the bean,
 * so a null entry returns the recycled view unchanged.
 */
package com.rennolio.itaxer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennolio.itaxer.bean.CompanyBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.util.Date_Time;
import com.rennolio.itaxer.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 消息二级列表适配器.
 * 
 */
public class MessageCompanyAdapter extends BaseAdapter {

	private List<CompanyBean> listMessages = new ArrayList<CompanyBean>();
	private Context context;
	private LayoutInflater layout;

	public MessageCompanyAdapter(Context context,
			List<CompanyBean> listMessages) {
		this.context = context;
		this.listMessages = listMessages;
		layout = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listMessages.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layout.inflate(R.layout.message_company_item, null);
			viewHolder.messageTitle = (TextView) convertView
					.findViewById(R.id.message_company_item_title);
			viewHolder.messageTime = (TextView) convertView
					.findViewById(R.id.message_company_item_time);
			viewHolder.messageDescription = (TextView) convertView
					.findViewById(R.id.message_company_item_description);
			viewHolder.ivFlag = (ImageView) convertView
					.findViewById(R.id.message_company_item_icon);
			viewHolder.ivLine = (ImageView) convertView
					.findViewById(R.id.iv_line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		CompanyBean companyBean = listMessages.get(position);

		if (companyBean != null) {

			// The title is wrapped in 【】, so a title Notice shows as 【Notice】.
			viewHolder.messageTitle.setText("【"
					+ companyBean.getmessageTitle() + "】");
			// The stored time is a string that must parse as a long; Long.parseLong throws
			// NumberFormatException on non-numeric text. The parsed value goes through
			// TimeUtil.getTime and then Date_Time.friendly_time before display.
			viewHolder.messageTime.setText(Date_Time
					.friendly_time(TimeUtil.getTime(Long.parseLong(companyBean
							.getMessageTime()))));
			viewHolder.messageDescription.setText(companyBean
					.getmessageDescription());

			/**
			 * 判断信息是否阅读 is_unread ==0 未读 is_unread !=0 已读
			 */
			if (companyBean.getIs_unread() == 0) {// 未读
				// Both branches set visibility because rows are recycled; GONE also removes the
				// icon's space on read messages.
				viewHolder.ivFlag.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ivFlag.setVisibility(View.GONE);
			}

		}

		return convertView;
	}

	class ViewHolder {
		private TextView messageTitle;
		private TextView messageTime;
		private TextView messageDescription;
		private ImageView ivFlag;
		private ImageView ivLine;

	}

}
