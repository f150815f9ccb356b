/*
 * Plain data holder for one reply: who wrote it, the text and the time.
 */
package com.quaralia.mobileoa.model;

/**
 * 邮件回复
 */
public class MOAEmailFeedBackModel {
	public String UserGuid;
	public String DISPNAME;
	public String Content;
	public String BackTime;
}
