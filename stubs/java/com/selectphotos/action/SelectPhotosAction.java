/*
 * Stand-in for the select-photos module's com.selectphotos.action.SelectPhotosAction (a local module
 * whose source is not part of the project): the shared selection state of the photo-picking screens.
 */
package com.selectphotos.action;

import android.app.Activity;

import com.selectphotos.model.ImageItem;
import com.selectphotos.util.AlbumHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 选图流程的共享状态：已选图片、最多可选张数与打开中的选图页面
 */
public class SelectPhotosAction {
	/**
	 * 已选（或待预览）的图片
	 */
	public static List<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
	/**
	 * 最多可选张数
	 */
	public static int num = 9;
	/**
	 * 打开中的选图页面，选完后一起关闭
	 */
	public static List<Activity> activityList = new ArrayList<Activity>();

	/**
	 * 关闭所有登记的选图页面
	 */
	public static void finishActys() {
		List<Activity> list = new ArrayList<Activity>(activityList);
		activityList.clear();
		for (Activity activity : list) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 清空已选图片；相册下次打开时重新读取
	 */
	public static void clearCach() {
		tempSelectBitmap.clear();
		AlbumHelper.getHelper().hasBuildImagesBucketList = false;
	}
}
