package com.rennolio.itaxer.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 功能：把 yyyy-MM-dd HH:mm:ss 格式的时间转成友好的显示（刚刚、x分钟前、昨天……）
 */
public class Date_Time {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;

	public static String friendly_time(String sdate) {
		Date time = toDate(sdate);
		if (time == null) {
			return sdate == null ? "" : sdate;
		}
		Calendar now = Calendar.getInstance();
		long diff = now.getTimeInMillis() - time.getTime();

		// 同一天
		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		String today = dayFormat.format(now.getTime());
		String day = dayFormat.format(time);
		if (today.equals(day)) {
			if (diff < MINUTE) {
				return "刚刚";
			}
			if (diff < HOUR) {
				return Math.max(diff / MINUTE, 1) + "分钟前";
			}
			return diff / HOUR + "小时前";
		}

		// 按日历天数比较
		Calendar dayOfTime = Calendar.getInstance();
		dayOfTime.setTime(time);
		clearTime(dayOfTime);
		Calendar dayOfNow = (Calendar) now.clone();
		clearTime(dayOfNow);
		long days = (dayOfNow.getTimeInMillis() - dayOfTime.getTimeInMillis()) / (24 * HOUR);
		if (days == 1) {
			return "昨天";
		} else if (days == 2) {
			return "前天";
		} else if (days > 2 && days <= 10) {
			return days + "天前";
		}
		return day;
	}

	private static void clearTime(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}

	private static Date toDate(String sdate) {
		if (sdate == null) {
			return null;
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(sdate);
		} catch (ParseException e) {
			return null;
		}
	}

}
