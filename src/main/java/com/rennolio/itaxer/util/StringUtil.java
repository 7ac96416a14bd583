package com.rennolio.itaxer.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * 功能：字符串、网络状态及请求参数拼接的工具类
 */
public class StringUtil {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 判断网络是否可用
	 */
	public static boolean isConnect(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 判断是否为手机号（11位，1开头）
	 */
	public static boolean isMobileNO(String mobiles) {
		if (TextUtils.isEmpty(mobiles)) {
			return false;
		}
		return MOBILE.matcher(mobiles.trim()).matches();
	}

	/**
	 * 当前时间戳（毫秒），用于生成文件名
	 */
	public static String getTimeStap() {
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * 签名用的参数串：按键名排序，拼成 k1=v1&k2=v2（值不编码）
	 */
	public static String convertMapKeyValue(Map<String, String> map) {
		return join(map, false);
	}

	/**
	 * 签名用的参数串：按键名排序，拼成 k1=v1&k2=v2（值按UTF-8做URL编码）
	 */
	public static String convertEncodeMapKeyValue(Map<String, String> map) {
		return join(map, true);
	}

	/**
	 * GET请求：把参数拼到url后面
	 */
	public static String spliceURL(String url, Map<String, String> map) {
		String query = join(map, true);
		if (TextUtils.isEmpty(query)) {
			return url;
		}
		if (url.contains("?")) {
			if (url.endsWith("?") || url.endsWith("&")) {
				return url + query;
			}
			return url + "&" + query;
		}
		return url + "?" + query;
	}

	private static String join(Map<String, String> map, boolean encode) {
		StringBuilder sb = new StringBuilder();
		if (map == null) {
			return "";
		}
		Map<String, String> sorted = new TreeMap<String, String>();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (entry.getKey() != null) {
				sorted.put(entry.getKey(), entry.getValue());
			}
		}
		for (Map.Entry<String, String> entry : sorted.entrySet()) {
			String value = entry.getValue() == null ? "" : entry.getValue();
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(entry.getKey()).append("=").append(encode ? encode(value) : value);
		}
		return sb.toString();
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

}
