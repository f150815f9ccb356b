/*
 * Static date helpers built on SimpleDateFormat with the China locale. Formatting and parsing with
 * an explicit pattern go through convertDate and convertString2Date. The date and time extractors
 * first try the private parse over a fixed list of server formats and fall back to plain string
 * splitting when none match.
 */
package com.quaralia.frame.core.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期处理
 */
public class DateUtil {

	/**
	 * 服务端日期时间可能的格式，依次尝试
	 */
	private static final String[] DATETIME_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy/MM/dd HH:mm:ss",
			"yyyy/MM/dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd" };

	/**
	 * 日期按格式转为字符串
	 */
	public static String convertDate(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		// A new formatter is made per call because SimpleDateFormat instances are not thread-safe.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * 字符串按格式转为日期；无法解析时返回当前时间
	 */
	public static Date convertString2Date(String str, String pattern) {
		if (str != null) {
			try {
				// The formatter here is lenient, so out-of-range fields roll over rather than
				// fail.
				return new SimpleDateFormat(pattern, Locale.CHINA).parse(str.trim());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Reached for null input and for unparseable text alike.
		return new Date();
	}

	/**
	 * 当前时间，格式yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrentTime() {
		return convertDate(new Date(), "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 当前时间，格式HH:mm
	 */
	public static String getCurrentTimeHM() {
		return convertDate(new Date(), "HH:mm");
	}

	/**
	 * 日期时间字符串中的日期部分，如"2016-05-01 10:30:00"得到"2016-05-01"
	 */
	public static String getDateStr(String dateTime) {
		Date date = parse(dateTime);
		if (date == null) {
			// When no pattern matches, the text before the first space is returned. For example,
			// "01.05.2016 10:30" gives "01.05.2016".
			return dateTime == null ? "" : dateTime.trim().split(" ")[0];
		}
		// Recognised inputs are normalised. For example, "2016/05/01" gives "2016-05-01".
		return convertDate(date, "yyyy-MM-dd");
	}

	/**
	 * 日期时间字符串中的时间部分，如"2016-05-01 10:30:00"得到"10:30"
	 */
	public static String getTimeByDateTimeStr(String dateTime) {
		// Without a space there is no time part, so "2016-05-01" gives "".
		if (dateTime == null || !dateTime.trim().contains(" ")) {
			return "";
		}
		Date date = parse(dateTime);
		if (date == null) {
			// Fallback: the first five characters after the first space. For example, "01.05.2016
			// 10:30:00" gives "10:30", and "x 9:5" gives "9:5".
			String time = dateTime.trim().substring(dateTime.trim().indexOf(" ") + 1);
			return time.length() > 5 ? time.substring(0, 5) : time;
		}
		return convertDate(date, "HH:mm");
	}

	/**
	 * 某月的天数
	 *
	 * @param month 1-12
	 */
	public static int getMonthLastDay(int year, int month) {
		Calendar c = Calendar.getInstance();
		// Clearing the calendar resets the other fields to their epoch defaults, so the month
		// length depends only on the year and month set. For example, (2016, 2) gives 29.
		c.clear();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month - 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	private static Date parse(String dateTime) {
		if (dateTime == null) {
			return null;
		}
		for (String pattern : DATETIME_PATTERNS) {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
			// Strict parsing rejects impossible values such as month 13 and moves on to the next
			// pattern.
			format.setLenient(false);
			try {
				return format.parse(dateTime.trim());
			} catch (ParseException e) {
				// 尝试下一个格式
			}
		}
		return null;
	}
}
