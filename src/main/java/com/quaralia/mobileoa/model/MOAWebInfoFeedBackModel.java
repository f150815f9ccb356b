/*
 * Plain data holder for one reply under an info item.
 */
package com.quaralia.mobileoa.model;

/**
 * 信息回复
 */
public class MOAWebInfoFeedBackModel {
	public String UserGuid;
	public String DispName;
	public String FeedBackContent;
	public String BackTime;
}
