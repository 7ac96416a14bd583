/*
 * Single-method callback that is handed an image URL string.
 */
package com.rennolio.itaxer.util;

/**
 * 网页图片点击回调
 */
public interface WebViewImageDao {
	void onImageClick(String ImageUrl);
}
