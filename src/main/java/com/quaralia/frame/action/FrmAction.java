/*
 * Builds Universal Image Loader display options, where a resource id of 0 means no placeholder.
 * Both public overloads delegate to one builder. The single-argument form shows no loading image
 * and caches both in memory and on disk.
 */
package com.quaralia.frame.action;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 框架公共动作：图片加载参数
 */
public class FrmAction {

	/**
	 * 图片地址为空或加载失败时显示 defaultImage(0 表示不显示)，内存和磁盘都缓存
	 */
	public static DisplayImageOptions getImageLoaderOptions(int defaultImage) {
		return build(0, defaultImage, true, true);
	}

	/**
	 * @param loadingImage
	 *            加载过程中显示的图片，0 表示不显示
	 * @param failImage
	 *            图片地址为空或加载失败时显示的图片，0 表示不显示
	 * @param cacheInMemory
	 *            是否缓存到内存
	 * @param cacheOnDisk
	 *            是否缓存到磁盘
	 */
	public static DisplayImageOptions getImageLoaderOptions(int loadingImage, int failImage, boolean cacheInMemory,
			boolean cacheOnDisk) {
		return build(loadingImage, failImage, cacheInMemory, cacheOnDisk);
	}

	/**
	 * The fail image covers both an empty URI and a failed load. EXIF orientation is applied, and
	 * bitmaps decode as RGB_565 at two bytes per pixel with no alpha. That halves memory compared
	 * with ARGB_8888 but drops transparency.
	 */
	private static DisplayImageOptions build(int loadingImage, int failImage, boolean cacheInMemory,
			boolean cacheOnDisk) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		if (loadingImage != 0) {
			builder.showImageOnLoading(loadingImage);
		}
		if (failImage != 0) {
			builder.showImageForEmptyUri(failImage);
			builder.showImageOnFail(failImage);
		}
		// 不缓存的图(如当前用户头像)每次都重新取，换过后能马上看到
		builder.cacheInMemory(cacheInMemory);
		builder.cacheOnDisk(cacheOnDisk);
		builder.considerExifParams(true);
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		return builder.build();
	}
}
