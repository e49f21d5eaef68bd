/*
 * Formats the current time, converts a date string between two patterns, and turns a second count
 * into hours:minutes:seconds, with a new SimpleDateFormat on each call.
 */
package com.vellalor.driver.tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式
 */
public class TimeUtils {

	/**
	 * 当前时间按格式输出
	 */
	public static String getdata(String format) {
		return new SimpleDateFormat(format, Locale.CHINA).format(new Date());
	}

	/**
	 * 把一种格式的时间换成另一种；解析不了时原样返回
	 */
	public static String datetoDate(String date, String fromFormat, String toFormat) {
		try {
			return new SimpleDateFormat(toFormat, Locale.CHINA)
					.format(new SimpleDateFormat(fromFormat, Locale.CHINA).parse(date));
		} catch (ParseException | NullPointerException e) {
			// A null argument or a date that does not match fromFormat comes back unchanged.
			return date;
		}
	}

	/**
	 * 秒数换成 时:分:秒，如 3725 得 "01:02:05"
	 */
	public static String FormatTime(int seconds) {
		// Hours do not wrap at 24: 90000 seconds gives "25:00:00".
		return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
	}
}
