package com.rennolio.itaxer.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 功能：获取网络图片的输入流（需在子线程调用）
 */
public class HttpImage {

	private static final int TIMEOUT = 15000;

	/**
	 * 以GET方式打开图片地址，成功返回输入流，失败返回null
	 */
	public static InputStream HandlerData(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoInput(true);
			conn.setRequestMethod("GET");
			conn.connect();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			return conn.getInputStream();
		} catch (IOException e) {
			Logger.e("HttpImage", "load image failed: " + url + " " + e);
			return null;
		}
	}

}
