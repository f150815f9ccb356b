/*
 * Plain data holder for one category, and MOACollectAdapter reads its name and description.
 */
package com.quaralia.mobileoa.model;

/**
 * 收藏夹目录
 */
public class MOACollectCategoryInfoModel {
	public String CateGoryGuid;
	public String CateGoryName;
	public String CategoryDes;
	public String ParentCategoryGuid;
}
