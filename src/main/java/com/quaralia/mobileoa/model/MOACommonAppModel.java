/*
 * Plain data holder for an app's name, icon and URL strings, with no behaviour.
 */
package com.quaralia.mobileoa.model;

/**
 * 常用应用（可下载安装的应用）
 */
public class MOACommonAppModel {
	public String name;
	public String icon;
	public String url;
}
