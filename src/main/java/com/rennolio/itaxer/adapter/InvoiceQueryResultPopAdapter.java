/*
 * Backs a pop-up grid with one cell per InvoiceBean, showing its icon and title. The list is held
 * by reference, so the count and the cells follow whatever the caller's list holds. getView reuses
 * recycled cells through a tag holder before binding each one.
 */
package com.rennolio.itaxer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.rennolio.itaxer.bean.InvoiceBean;
import com.rennolio.itaxer.changchun.R;

import java.util.List;

/**
 * 发票分类选择弹出框的网格适配器：每格显示分类图标（完整地址）和分类名称
 */
public class InvoiceQueryResultPopAdapter extends BaseAdapter {
	private List<InvoiceBean> invoiceBeanLists;
	private Context context;
	private LayoutInflater layout;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built once in the constructor and shared by every cell, so all icons get the same fallback,
	 * caching and RGB_565 decode settings.
	 */
	private DisplayImageOptions options;

	/**
	 * Stores the caller's list rather than a copy, so a caller that changes it must call
	 * notifyDataSetChanged for the grid to redraw.
	 */
	public InvoiceQueryResultPopAdapter(Context context, List<InvoiceBean> invoiceBeanLists) {
		this.context = context;
		this.invoiceBeanLists = invoiceBeanLists;
		layout = LayoutInflater.from(context);
		// 图标为空或加载失败时显示默认的发票类型图标
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.invoice_result_type)
				.showImageOnFail(R.drawable.invoice_result_type)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public int getCount() {
		return invoiceBeanLists.size();
	}

	@Override
	public Object getItem(int position) {
		return invoiceBeanLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means there is no cell to recycle: inflate one and cache its two
		// children in a tag so later reuse skips findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layout.inflate(R.layout.invoice_query_result_class_pop_item, null);
			viewHolder.iv_class_icon = (ImageView) convertView.findViewById(R.id.iv_class_icon);
			viewHolder.tv_class_title = (TextView) convertView.findViewById(R.id.tv_class_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		InvoiceBean invoiceBean = invoiceBeanLists.get(position);
		// The icon string goes to the image loader as it is, with no domain prefix; a null or
		// empty value shows the default type icon set in options.
		imageLoader.displayImage(invoiceBean.getIcon(), viewHolder.iv_class_icon, options);
		viewHolder.tv_class_title.setText(invoiceBean.getTitle());
		return convertView;
	}

	/**
	 * Per-cell cache of the icon and title views, stored as the inflated cell's tag.
	 */
	class ViewHolder {
		private ImageView iv_class_icon;
		private TextView tv_class_title;
	}
}
