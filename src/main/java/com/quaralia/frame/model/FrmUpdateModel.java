package com.quaralia.frame.model;

/**
 * 平台上的客户端更新信息（update_androidphone.xml）
 */
public class FrmUpdateModel {
	/**
	 * 最新版本号
	 */
	public String version;
	/**
	 * 更新说明
	 */
	public String updateinfo;
}
