/*
 * Plain data holder pairing a root folder id with its name.
 */
package com.quaralia.mobileoa.model;

/**
 * 网盘根目录（个人区、共享区等）
 */
public class MOANetDiskFolderInfoModel {
	public String FolderID;
	public String FolderName;
}
