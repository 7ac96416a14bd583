package com.rennolio.itaxer.share;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * 一键分享
 * 
 * Holds what the caller sets and shares it when show is called. There is no platform grid: the
 * share goes to the first platform ShareSDK lists. The customize callback
 * may adapt the parameters for that platform first; the result goes to the callback set with
 * setCallback.
 */
public class OnekeyShare {

	private String title;
	private String text;
	private String imagePath;
	private String url;
	private boolean silent;
	private PlatformActionListener callback;
	private ShareContentCustomizeCallback customizeCallback;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	/** 本地图片路径 */
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** 是否直接分享（不显示编辑页） */
	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.customizeCallback = callback;
	}

	public void show(Context context) {
		Platform[] list = ShareSDK.getPlatformList(context);
		if (list == null || list.length == 0) {
			return;
		}
		Platform plat = list[0];
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setText(text);
		sp.setImagePath(imagePath);
		sp.setUrl(url);
		if (customizeCallback != null) {
			customizeCallback.onShare(plat, sp);
		}
		plat.setPlatformActionListener(callback);
		plat.share(sp);
	}
}
