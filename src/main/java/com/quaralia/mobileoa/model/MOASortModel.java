/*
 * Row data for MOASortAdapter: name, group letter, subtitle, photo URL and the full user map.
 * setTitle builds the subtitle from two parts.
 */
package com.quaralia.mobileoa.model;

import java.util.HashMap;

/**
 * 通讯录人员列表项，按拼音首字母分组
 */
public class MOASortModel {
	/**
	 * 姓名
	 */
	private String name;
	/**
	 * 分组字母A-Z，其他为"#"
	 */
	public String sortLetters;
	/**
	 * 部门及职务，如“办公室:主任”
	 */
	public String title;
	public String photoUrl;
	public String UserGuid;
	/**
	 * 人员的完整信息，点击时传给详情页
	 */
	public HashMap<String, Object> userMap;

	public MOASortModel() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	/**
	 * 部门名与职务拼成副标题，职务为空时只显示部门
	 */
	public void setTitle(String ouName, String title) {
		// Examples: ("办公室", "主任") gives "办公室:主任", ("办公室", "") gives "办公室", and (null, "主任") gives
		// "主任". When both parts are empty, the title becomes ouName as passed, which is null or
		// "".
		if (title == null || "".equals(title)) {
			this.title = ouName;
		} else if (ouName == null || "".equals(ouName)) {
			this.title = title;
		} else {
			this.title = ouName + ":" + title;
		}
	}
}
