package com.h.app.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示
 */
public class TimeUtils {

	private static final String[] FORMATS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	/**
	 * Server time ("yyyy-MM-dd HH:mm:ss", or without seconds or time) as friendly text: 刚刚,
	 * x分钟前, x小时前 (today), 昨天, 前天, x天前 (within 10 days), else the date. Text that is not
	 * such a time comes back unchanged ("" for null).
	 */
	public static String friendly_time(String sdate) {
		if (TextUtils.isEmpty(sdate)) {
			return "";
		}
		Date time = parse(sdate.trim());
		if (time == null) {
			return sdate;
		}
		long diff = System.currentTimeMillis() - time.getTime();
		if (diff < 0) {
			return sdate;
		}
		long minutes = diff / 60000;
		if (minutes < 1) {
			return "刚刚";
		}
		if (minutes < 60) {
			return minutes + "分钟前";
		}
		int days = daysBetween(time, new Date());
		if (days == 0) {
			return (minutes / 60) + "小时前";
		}
		if (days == 1) {
			return "昨天";
		}
		if (days == 2) {
			return "前天";
		}
		if (days <= 10) {
			return days + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(time);
	}

	private static Date parse(String sdate) {
		for (String f : FORMATS) {
			try {
				SimpleDateFormat format = new SimpleDateFormat(f, Locale.CHINA);
				format.setLenient(false);
				return format.parse(sdate);
			} catch (ParseException e) {
			}
		}
		return null;
	}

	/** Calendar days from the day of a to the day of b. */
	private static int daysBetween(Date a, Date b) {
		Calendar ca = Calendar.getInstance();
		ca.setTime(a);
		Calendar cb = Calendar.getInstance();
		cb.setTime(b);
		int days = 0;
		while (ca.get(Calendar.YEAR) < cb.get(Calendar.YEAR)
				|| (ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) < cb.get(Calendar.DAY_OF_YEAR))) {
			ca.add(Calendar.DAY_OF_YEAR, 1);
			days++;
			if (days > 10) {
				break;
			}
		}
		return days;
	}
}
