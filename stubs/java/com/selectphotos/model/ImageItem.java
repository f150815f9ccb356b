/*
 * Stand-in for the select-photos module's com.selectphotos.model.ImageItem (a local module whose
 * source is not part of the project). Written from the app's callers.
 */
package com.selectphotos.model;

import java.io.Serializable;

/**
 * 一张图片
 */
public class ImageItem implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 图片地址：type 为 0 时是网址，1 本地文件路径，2 drawable资源id，3 assets内路径
	 */
	public String imagePath;
	/**
	 * 缩略图的本地路径，没有时为 null
	 */
	public String thumbnailPath;
	/**
	 * 图片来源(见 imagePath)，由创建者设置
	 */
	public int type;
}
