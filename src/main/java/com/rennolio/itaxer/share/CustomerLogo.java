package com.rennolio.itaxer.share;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 分享内容添加自定义按钮
 * 
 */
public class CustomerLogo {

	/** logo 图片 */
	public Bitmap logo;

	/** logo文字 */
	public String label;

	/** 点击事件 */
	public View.OnClickListener listener;
}
