/*
 * Writes each message to logcat and appends it, with a timestamp, to one text file per day under
 * the app storage folder; any IO error is printed and swallowed.
 */
package com.quaralia.frame.core.log;

import android.util.Log;

import com.quaralia.frame.core.app.AppUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志：追加到存储目录下的log/log_yyyyMMdd.txt
 */
public class LogUtil {

	/**
	 * Synchronized so that concurrent callers do not interleave their lines in the same daily
	 * file.
	 */
	public static synchronized void Log2Storage(String msg) {
		Date now = new Date();
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(now) + " " + msg + "\n";
		Log.i("LogUtil", String.valueOf(msg));
		try {
			File dir = new File(AppUtil.getStoragePath(), "log");
			dir.mkdirs();
			File file = new File(dir, "log_" + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(now) + ".txt");
			// Opens in append mode as UTF-8; the writer is closed even when writing fails.
			Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
			try {
				writer.write(line);
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
