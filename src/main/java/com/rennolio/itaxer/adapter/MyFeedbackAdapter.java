/*
 * Shows the user's feedback entries; each row has an unread marker, a bracketed category, a title
 * and a simply formatted time. getItem returns the bean at a position and getItemId the position
 * itself, and updateListView lets callers replace the whole list. getView inflates myfeedback_item
 * only for new rows and caches its views in a ViewHolder tag.
 */
package com.rennolio.itaxer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennolio.itaxer.bean.FeedbackBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.util.TimeUtil;

import java.util.List;

public class MyFeedbackAdapter extends BaseAdapter{
	private Context mContext;
	private List<FeedbackBean> list;

	public MyFeedbackAdapter(Context context, List<FeedbackBean> list) {
		this.mContext = context;
		this.list = list;
	}
	/**
	 * Swaps in the new list reference and calls notifyDataSetChanged, so the attached list view
	 * reads getCount again and rebinds visible rows from the new data.
	 */
	public void updateListView(List<FeedbackBean> list){
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		FeedbackBean fb = list.get(position);
		ViewHolder holder;
		if (contentView == null) {
			holder = new ViewHolder();
			contentView = LayoutInflater.from(mContext).inflate(
					R.layout.myfeedback_item, null);
			holder.ivUnread = (ImageView) contentView
					.findViewById(R.id.feedback_unread);
			holder.tvTime = (TextView) contentView
					.findViewById(R.id.feedback_time);
			holder.tvTitle = (TextView) contentView
					.findViewById(R.id.feedback_title);
			holder.tvCategory = (TextView) contentView
					.findViewById(R.id.feedback_category);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}

		// Both branches set visibility because rows are recycled; for read items INVISIBLE keeps
		// the marker's space in the row.
		if (fb.getIsUnread() == 0) {
			// 未读
			holder.ivUnread.setVisibility(View.VISIBLE);
		} else {
			holder.ivUnread.setVisibility(View.INVISIBLE);
		}
		// The category is bracketed as in the message list, so Tax shows as 【Tax】; the time is
		// formatted by TimeUtil.getSimpleFormatTime.
		holder.tvCategory.setText("【" + fb.getCategoryName() + "】");
		holder.tvTitle.setText(fb.getTitle());
		holder.tvTime.setText(TimeUtil.getSimpleFormatTime(fb.getTime()));
		return contentView;
	}

	/**
	 * Static, so a holder keeps no reference to the adapter; its fields are filled once per
	 * inflated row.
	 */
	static final class ViewHolder {
		ImageView ivUnread;
		TextView tvTime;
		TextView tvTitle;
		TextView tvCategory;
	}
}
