/*
 * Lets callers adjust share parameters per platform before sharing.
 */
package com.rennolio.itaxer.share;

import cn.sharesdk.framework.Platform;

/**
 * 分享内容适配回调
 * 
 */
public interface ShareContentCustomizeCallback {
	public void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
