/*
 * Plain data holder for one step of a to-do's handling history.
 */
package com.quaralia.mobileoa.model;

/**
 * 待办流转记录
 */
public class MOAFlowInfoModel {
	public String ActivityName;
	public String HandleUserName;
	public String HandleDateTime;
	public String Opinion;
}
