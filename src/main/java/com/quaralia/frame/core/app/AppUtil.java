/*
 * Holds the application context, which FrmApplication registers at startup, and resolves the app's
 * file storage root from it. Neither getter can be used before that registration has happened.
 */
package com.quaralia.frame.core.app;

import android.content.Context;

import java.io.File;

/**
 * 应用全局信息：上下文与存储目录
 */
public class AppUtil {

	private static Context applicationContext;

	static void setApplicationContext(Context context) {
		applicationContext = context;
	}

	public static Context getApplicationContext() {
		return applicationContext;
	}

	/**
	 * 应用文件存储根目录（外部存储不可用时使用内部目录）
	 */
	public static String getStoragePath() {
		File dir = applicationContext.getExternalFilesDir(null);
		// getExternalFilesDir returns null when external storage is unavailable, and the internal
		// files directory is used then.
		if (dir == null) {
			dir = applicationContext.getFilesDir();
		}
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
