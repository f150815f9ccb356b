/*
 * Plain data holder for one calendar cell, where every flag, such as isToday or hasSchedule, is a
 * string rather than a boolean.
 */
package com.quaralia.mobileoa.model;

/**
 * 日程日历上的一天
 */
public class MOAScheduleCalendarModel {
	/**
	 * yyyy-MM-dd
	 */
	public String dateStr;
	/**
	 * 显示的日期数字（今天显示“今天”）
	 */
	public String dayofmonth;
	/**
	 * 农历日或节气
	 */
	public String chineseDay;
	/**
	 * "0"表示不属于当前月
	 */
	public String isShowMonth;
	public String isToday;
	public String isSelected;
	public String hasSchedule;

	public MOAScheduleCalendarModel() {
	}
}
