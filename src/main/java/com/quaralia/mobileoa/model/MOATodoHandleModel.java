/*
 * Plain data holder for one row of the to-do or done list.
 */
package com.quaralia.mobileoa.model;

/**
 * 待办/已办列表项
 */
public class MOATodoHandleModel {
	public String MessageItemGuid;
	public String Title;
	public String FromDispName;
	public String GenerateDate;
	public String CanHanle;
}
