/*
 * Holds one download record as public fields, plus static extension lists that let callers sort a
 * file into office, photo, music or video by its extension.
 */
package com.quaralia.frame.core.download;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 下载记录，对应表Frame_DownLoad。
 * Status：0下载中，1等待/暂停，2失败，4完成
 */
public class FrmDownLoadModel {

	public static List<String> officeList = extensions("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt", "wps",
			"et", "dps", "rtf");
	public static List<String> photoList = extensions("jpg", "jpeg", "png", "gif", "bmp", "webp");
	public static List<String> musicList = extensions("mp3", "wav", "amr", "aac", "m4a", "ogg", "wma", "flac", "mid");
	public static List<String> videoList = extensions("mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv", "rmvb", "rm");

	public long DownLoadId;
	public String Name;
	public String Url;
	public String Type;
	public String fileDir;
	public String LocalPath;
	public String FileSize;
	public String FileType;
	public int Status;

	/**
	 * 扩展名列表，小写和大写写法都收录
	 */
	private static List<String> extensions(String... names) {
		// Copies the given names first and then appends their uppercase forms, so "doc" yields
		// both "doc" and "DOC"; mixed case such as "Doc" is in neither list.
		List<String> list = new ArrayList<String>(Arrays.asList(names));
		for (String name : names) {
			list.add(name.toUpperCase());
		}
		return list;
	}
}
