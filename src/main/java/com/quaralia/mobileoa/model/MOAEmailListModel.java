/*
 * Plain data holder for one mailbox row, where the flag fields are strings with "1" meaning set.
 */
package com.quaralia.mobileoa.model;

/**
 * 邮件列表项
 */
public class MOAEmailListModel {
	public String MAILGUID;
	public String Subject;
	public String FROMDISPNAME;
	public String SENDTIME;
	/**
	 * "1"已读
	 */
	public String haveread;
	/**
	 * "1"有附件
	 */
	public String HasAttach;
	public String IsAllSign;
}
