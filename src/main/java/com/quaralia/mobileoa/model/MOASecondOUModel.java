/*
 * Plain data holder linking a user to one extra department, with title, phone and order numbers.
 */
package com.quaralia.mobileoa.model;

/**
 * 人员的兼职部门
 */
public class MOASecondOUModel {
	public String UserGuid;
	public String OUGuid;
	public String Title;
	public String Tel;
	public String OrderNumber;
	public String User_OrderNumber;
}
