/*
 * Row data read by MOAWebInfoListAdapter for the title, the date and the read color.
 */
package com.quaralia.mobileoa.model;

/**
 * 信息列表项
 */
public class MOAWebInfoModel {
	public String InfoGuid;
	public String Title;
	public String InfoDate;
	/**
	 * "1"已读
	 */
	public String IsRead;
}
