/*
 * Plain data holder for one system reminder, where every field is a public String.
 */
package com.quaralia.mobileoa.model;

/**
 * 系统消息提醒
 */
public class MOAMessageInfoModel {
	public String InfoGuid;
	public String MailGuid;
	public String Subject;
	public String DisplayName;
	public String Content;
	public String FeedBackTime;
}
