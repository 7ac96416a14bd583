package com.rennolio.itaxer.share;

import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.sina.weibo.SinaWeibo;

/**
 * 分享内容适配
 * 
 * Sina Weibo has no link field, so the link is appended to the text there.
 */
public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {

	@Override
	public void onShare(Platform platform, ShareParams paramsToShare) {
		if (SinaWeibo.NAME.equals(platform.getName()) && !TextUtils.isEmpty(paramsToShare.getUrl())) {
			String text = paramsToShare.getText() == null ? "" : paramsToShare.getText();
			paramsToShare.setText(text + " " + paramsToShare.getUrl());
		}
	}
}
