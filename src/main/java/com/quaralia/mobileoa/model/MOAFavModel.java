/*
 * Serializable favorite entry. FavType is a numeric code kept as a string, and every field is
 * public for direct assignment.
 */
package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * 收藏项，添加收藏时通过Intent传递
 */
public class MOAFavModel implements Serializable {
	private static final long serialVersionUID = 1L;

	public String FavName;
	/**
	 * 0 Url，1 邮件，2 分类信息
	 */
	public String FavType;
	public String FavUrl;
	public String RelationGuid;
	public String CreatDate;

	public MOAFavModel() {
	}
}
