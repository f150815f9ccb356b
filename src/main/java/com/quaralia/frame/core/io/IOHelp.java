/*
 * Small file helpers: byte counts formatted as text, recursive size totals, opening files through
 * FileOpenUtil, and asking the media scanner to index one path.
 */
package com.quaralia.frame.core.io;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件处理
 */
public class IOHelp {

	/**
	 * 字节数转为可读大小，如1536得到"1.50KB"
	 */
	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		// The thresholds use 1024L so the products are computed as long; sizes under 1024 are
		// printed as whole bytes with no decimals.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024L * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/**
	 * 字节数字符串转为可读大小，非数字时返回""
	 */
	public static String getFileSize(String size) {
		try {
			// Any failure, including null input or a non-numeric string, is caught and turned into
			// an empty string.
			return formatFileSize(Long.parseLong(size.trim()));
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 文件或目录(含子目录)的大小，单位KB
	 */
	public static double getDirSize(File dir) {
		return getBytes(dir) / 1024.0;
	}

	private static long getBytes(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		// listFiles returns null for a directory that cannot be read, and such a directory counts
		// as zero bytes.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getBytes(child);
			}
		}
		return size;
	}

	public static void openFile(Activity activity, File file) {
		FileOpenUtil.openFile(activity, file);
	}

	/**
	 * 通知媒体库扫描图片，使其出现在相册中
	 */
	public static void scanImage(Context context, String path, MediaScannerConnection.OnScanCompletedListener listener) {
		MediaScannerConnection.scanFile(context, new String[] { path }, null, listener);
	}
}
