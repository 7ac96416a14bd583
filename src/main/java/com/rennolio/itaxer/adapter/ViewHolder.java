/*
 * Generic row holder for list adapters. get either returns the holder stored in a recycled row's
 * tag or inflates a new row and tags it. getView caches child lookups by id in a SparseArray, so a
 * found view is searched for only once per row.
 */
package com.rennolio.itaxer.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 通用列表的ViewHolder：一行布局只inflate一次，行内控件按id缓存，配合CommonAdapter使用
 */
public class ViewHolder {
	private final SparseArray<View> mViews;
	private View mConvertView;

	/**
	 * Inflates with attachToRoot false, so the root takes the parent's layout params without being
	 * attached; the list attaches the row itself.
	 */
	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		this.mViews = new SparseArray<View>();
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	/**
	 * 拿到一个ViewHolder对象：convertView为空时新建一行，否则复用它的tag
	 */
	public static ViewHolder get(Context context, View convertView,
			ViewGroup parent, int layoutId, int position) {
		// A recycled view must have been built by this class, because its tag is cast back to
		// ViewHolder.
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	/**
	 * 通过控件的id获取控件，没有则加入mViews
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			// A missing id stores null, and SparseArray.get returns null for it, so that id is
			// searched again on the next call.
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	/**
	 * 为TextView设置字符串
	 */
	public ViewHolder setText(int viewId, String text) {
		// The unchecked cast in getView means an id that is not a TextView throws
		// ClassCastException here.
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}
}
