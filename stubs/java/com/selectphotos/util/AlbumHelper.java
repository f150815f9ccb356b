/*
 * Stand-in for the select-photos module's com.selectphotos.util.AlbumHelper (a local module whose
 * source is not part of the project): reads the device's image folders from MediaStore.Images.
 */
package com.selectphotos.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.selectphotos.model.ImageItem;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 相册：按文件夹（bucket）列出媒体库中的图片。结果缓存到 hasBuildImagesBucketList 被置为 false
 * （拍照、清空选择后）或要求刷新为止。
 */
public class AlbumHelper {
	private static AlbumHelper instance;

	/**
	 * 缓存的文件夹列表是否有效
	 */
	public boolean hasBuildImagesBucketList = false;

	private List<ImageBucket> bucketList = new ArrayList<ImageBucket>();

	private AlbumHelper() {
	}

	public static synchronized AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	/**
	 * 图片文件夹
	 */
	public static class ImageBucket implements Serializable {
		private static final long serialVersionUID = 1L;

		public String bucketName;
		/**
		 * 文件夹中的图片，新的在前
		 */
		public ArrayList<ImageItem> imageList = new ArrayList<ImageItem>();
	}

	/**
	 * 取图片文件夹列表（按最新图片排序，文件夹内新的在前），refresh 为 true 或缓存失效时重新读取媒体库
	 */
	public synchronized List<ImageBucket> getImagesBucketList(Context context, boolean refresh) {
		if (refresh || !hasBuildImagesBucketList) {
			bucketList = buildImagesBucketList(context.getContentResolver());
			hasBuildImagesBucketList = true;
		}
		return new ArrayList<ImageBucket>(bucketList);
	}

	private List<ImageBucket> buildImagesBucketList(ContentResolver cr) {
		HashMap<String, String> thumbnails = getThumbnails(cr);
		LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = null;
		try {
			cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
					MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			if (cursor != null) {
				int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
				int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				int bucketIdIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
				int bucketNameIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				while (cursor.moveToNext()) {
					String path = cursor.getString(dataIndex);
					if (path == null || !new File(path).exists()) {
						continue;
					}
					String id = cursor.getString(idIndex);
					String bucketId = bucketIdIndex < 0 ? null : cursor.getString(bucketIdIndex);
					String bucketName = bucketNameIndex < 0 ? null : cursor.getString(bucketNameIndex);
					if (bucketId == null) {
						File parent = new File(path).getParentFile();
						bucketId = parent == null ? "" : parent.getAbsolutePath();
					}
					if (bucketName == null) {
						File parent = new File(path).getParentFile();
						bucketName = parent == null ? "" : parent.getName();
					}
					ImageBucket bucket = buckets.get(bucketId);
					if (bucket == null) {
						bucket = new ImageBucket();
						bucket.bucketName = bucketName;
						buckets.put(bucketId, bucket);
					}
					ImageItem item = new ImageItem();
					item.imagePath = path;
					item.thumbnailPath = thumbnails.get(id);
					item.type = 1;
					bucket.imageList.add(item);
				}
			}
		} catch (RuntimeException e) {
			// 无读取权限或没有媒体库时返回已读到的部分
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return new ArrayList<ImageBucket>(buckets.values());
	}

	/**
	 * 图片id → 缩略图路径
	 */
	@SuppressWarnings("deprecation")
	private HashMap<String, String> getThumbnails(ContentResolver cr) {
		HashMap<String, String> thumbnails = new HashMap<String, String>();
		String[] columns = { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA };
		Cursor cursor = null;
		try {
			cursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, columns, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String path = cursor.getString(1);
					if (path != null && new File(path).exists()) {
						thumbnails.put(cursor.getString(0), path);
					}
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return thumbnails;
	}
}
