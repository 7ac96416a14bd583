/*
 * Feeds a swipe list of followed accounts. Each row binds a TaxchatAccountBean to an avatar, name,
 * latest title, friendly publish time and unread badge. Both halves of a row report taps through
 * the shared IListItemButtonClick callback, passing an action string and the row position.
 * updateListView swaps in a new list and redraws; otherwise the list is held by reference. The
 * avatar URL is rebuilt from the application's domain each time a row is bound.
 */
package com.rennolio.itaxer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.IListItemButtonClick;
import com.rennolio.itaxer.bean.TaxchatAccountBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.util.BitmapUtil;
import com.rennolio.itaxer.util.Date_Time;
import com.rennolio.itaxer.util.TimeUtil;

import java.util.List;

/**
 * 已关注税信号列表适配器（配合SwipeListView使用）：每行左边是税信号的头像、名称、最新文章标题、
 * 发布时间和未读数，右边是左滑后露出的删除按钮。点击左边回调"click"，点击删除回调"delete"
 */
public class TaxchatAddedAdapter extends BaseAdapter {
	private List<TaxchatAccountBean> list = null;
	private Context mContext;
	private IListItemButtonClick mCallback;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * Obtained by casting the application context, so the constructor throws ClassCastException
	 * unless the application is an EtaxApplication.
	 */
	private EtaxApplication app;

	/**
	 * 头像地址由应用的domain和icon路径拼成，缓存在内存和磁盘，圆角8
	 */
	public TaxchatAddedAdapter(Context mContext, List<TaxchatAccountBean> list, IListItemButtonClick callback) {
		this.mContext = mContext;
		this.list = list;
		mCallback = callback;
		app = (EtaxApplication) mContext.getApplicationContext();
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.decodingOptions(BitmapUtil.getOptions())
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageForEmptyUri(R.drawable.taxchat_avatar_default)
				.showStubImage(R.drawable.taxchat_avatar_default)
				.displayer(new RoundedBitmapDisplayer(8)).build();
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * 
	 * @param list
	 */
	public void updateListView(List<TaxchatAccountBean> list) {
		// Replaces the reference instead of changing the old list; after this call the old list is
		// no longer read.
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Every call rebinds all fields and installs new click listeners, because a recycled row view
	 * must report the position it now shows, not the one it was built for.
	 */
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.taxchat_added_item, null);
			viewHolder.itemLeft = (RelativeLayout) view.findViewById(R.id.taxchat_added_item_left);
			viewHolder.itemRight = (TextView) view.findViewById(R.id.taxchat_added_item_right);
			viewHolder.icon = (ImageView) view.findViewById(R.id.taxchat_added_avatar);
			viewHolder.tvName = (TextView) view.findViewById(R.id.taxchat_added_name);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.taxchat_added_title);
			viewHolder.tvTime = (TextView) view.findViewById(R.id.taxchat_added_time);
			viewHolder.tvUnread = (TextView) view.findViewById(R.id.taxchat_added_unread);
			// 左边与列表同宽，删除按钮（行的最后一个子控件）在屏幕外，左滑时露出
			viewHolder.itemLeft.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		TaxchatAccountBean mContent = list.get(position);
		String imgUrl = URLs.getURL(app.getDomain(), mContent.getIcon());
		imageLoader.displayImage(imgUrl, viewHolder.icon, options);
		viewHolder.tvName.setText(mContent.getName());
		viewHolder.tvTitle.setText(mContent.getTitle());
		viewHolder.tvTime.setText(formatTime(mContent.getTime()));
		// The badge is hidden explicitly for zero or fewer unread items; otherwise a recycled row
		// would keep the previous account's number. For example, 3 shows "3" and 0 hides the
		// badge.
		if (mContent.getUnreadCount() > 0) {
			viewHolder.tvUnread.setVisibility(View.VISIBLE);
			viewHolder.tvUnread.setText(String.valueOf(mContent.getUnreadCount()));
		} else {
			viewHolder.tvUnread.setVisibility(View.GONE);
		}

		viewHolder.itemLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The last argument is always 0 in this adapter; TaxchatArticleAdapter uses it for
				// the index of a link inside a row.
				mCallback.onListBtnClick(v, "click", position, 0);
			}
		});
		viewHolder.itemRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The delete text sits off screen until the row is swiped, so this fires only
				// after a swipe exposes it.
				mCallback.onListBtnClick(v, "delete", position, 0);
			}
		});
		return view;
	}

	/**
	 * 发布时间：Unix秒转成友好时间，不是数字时原样显示，没有时为空
	 */
	private String formatTime(String time) {
		if (TextUtils.isEmpty(time)) {
			return "";
		}
		// Example: "1700000000" is all digits, so it is parsed and passed through TimeUtil.getTime
		// to Date_Time.friendly_time; text such as "yesterday" is returned unchanged. A digit
		// string too long for a long makes parseLong throw NumberFormatException.
		if (TextUtils.isDigitsOnly(time)) {
			return Date_Time.friendly_time(TimeUtil.getTime(Long.parseLong(time)));
		}
		return time;
	}

	/**
	 * Caches the row's seven child views in the tag, so a recycled row is rebound without
	 * findViewById.
	 */
	static final class ViewHolder {
		RelativeLayout itemLeft;
		TextView itemRight;
		ImageView icon;
		TextView tvName;
		TextView tvTitle;
		TextView tvTime;
		TextView tvUnread;
	}
}
