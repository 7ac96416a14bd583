package com.rennolio.itaxer.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 功能：服务器时间（Unix秒）转成显示用的字符串
 */
public class TimeUtil {

	/**
	 * Unix时间（秒）转成 yyyy-MM-dd HH:mm:ss
	 */
	public static String getTime(long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		return format.format(new Date(time * 1000L));
	}

	/**
	 * Unix时间（秒）转成 yyyy-MM-dd
	 */
	public static String getSimpleFormatTime(int time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		return format.format(new Date(time * 1000L));
	}

}
