/*
 * Plain data holder for one department, where the order number and the child flags are strings
 * rather than numbers or booleans.
 */
package com.quaralia.mobileoa.model;

/**
 * 部门
 */
public class MOAOUModel {
	public String OUGuid;
	public String OUName;
	public String ParentOUGuid;
	public String OrderNum;
	public String HasChildOu;
	public String HasChildUser;
	public String NamePYShou;
	public String Mark;
}
