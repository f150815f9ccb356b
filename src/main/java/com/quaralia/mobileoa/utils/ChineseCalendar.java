/*
 * Wraps one Lunar object from the lunar calendar library, computed once in the constructor, and
 * each getter reads from that object.
 */
package com.quaralia.mobileoa.utils;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

/**
 * 农历：由公历日期(yyyy-MM-dd)得到农历的月、日名称和当天的节气，供日程日历显示
 */
public class ChineseCalendar {
	private Lunar lunar;

	/**
	 * @param dateStr
	 *            公历日期，格式yyyy-MM-dd（其后可带时间）
	 */
	public ChineseCalendar(String dateStr) {
		// Only the part before the first space is used, so "yyyy-MM-dd HH:mm" keeps just the date.
		// Fewer than three dash-separated parts throws IllegalArgumentException, and a non-numeric
		// part throws NumberFormatException from parseInt.
		String[] parts = dateStr.trim().split(" ")[0].split("-");
		if (parts.length < 3) {
			throw new IllegalArgumentException("日期格式应为yyyy-MM-dd: " + dateStr);
		}
		int year = Integer.parseInt(parts[0]);
		int month = Integer.parseInt(parts[1]);
		int day = Integer.parseInt(parts[2]);
		lunar = Solar.fromYmd(year, month, day).getLunar();
	}

	/**
	 * 农历日，如“初一”、“十五”、“廿三”
	 */
	public String getChineseDay() {
		return lunar.getDayInChinese();
	}

	/**
	 * 农历月，如“正月”、“闰四月”、“腊月”
	 */
	private String getChineseMonth() {
		return lunar.getMonthInChinese() + "月";
	}

	/**
	 * 农历月和日，如“正月初一”
	 */
	public String getChineseMonthDay() {
		return getChineseMonth() + getChineseDay();
	}

	/**
	 * 当天的节气，如“立春”；不是节气时返回""
	 */
	public String getSolarTerm() {
		String term = lunar.getJieQi();
		// Null becomes "", so callers can concatenate the result or test it for emptiness without
		// a null check.
		return term == null ? "" : term;
	}
}
