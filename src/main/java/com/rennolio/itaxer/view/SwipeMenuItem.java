package com.rennolio.itaxer.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 滑动菜单项：背景、宽度（像素）和图标
 */
public class SwipeMenuItem {

	private Context mContext;
	private Drawable background;
	private int width;
	private int iconRes;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public Drawable getBackground() {
		return background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

	public void setIcon(int resId) {
		this.iconRes = resId;
	}

	/** 图标，未设置时为 null */
	public Drawable getIcon() {
		return iconRes == 0 ? null : mContext.getResources().getDrawable(iconRes);
	}
}
