/*
 * Plain data holder for one disk entry, with the folder flag, size and date kept as strings.
 */
package com.quaralia.mobileoa.model;

/**
 * 网盘文件或文件夹
 */
public class MOANetDiskFileInfoModel {
	public String Guid;
	public String Name;
	/**
	 * "1"为文件夹
	 */
	public String IsFolder;
	public String FileLength;
	public String UpLoadDate;
	public String DownLoadUrl;
}
