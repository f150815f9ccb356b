/*
 * Plain data holder for one info category, with the notice flag kept as a string.
 */
package com.quaralia.mobileoa.model;

/**
 * 信息分类
 */
public class MOAWebInfoCateGoryModel {
	public String CategoryGuid;
	public String CategoryName;
	public String ParentCategoryGuid;
	public String IsTongzhiGongGao;

	public MOAWebInfoCateGoryModel() {
	}
}
