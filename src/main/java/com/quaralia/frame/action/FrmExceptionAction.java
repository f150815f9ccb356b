/*
 * Saves uncaught exceptions as timestamped .log files in the app's crash directory and later sends
 * them to the server. uploadErrorLog installs the crash handler once, then uploads the pending
 * logs on a new thread. Each log the server accepts is deleted, and uploading stops at the first
 * failure so the remaining logs wait for a later call. The crash handler writes its file first,
 * then passes the exception to whichever default handler was installed before it.
 */
package com.quaralia.frame.action;

import android.os.Build;
import android.util.Log;

import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.utils.PhoneUtil;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃日志：未捕获异常写入本地日志，登录后在主页上传到服务端
 */
public class FrmExceptionAction {

	private static final String TAG = "FrmExceptionAction";

	/**
	 * 上传崩溃日志的接口方法
	 */
	private static final String UploadMethod = "Frame_UploadErrorLog_V6";

	/**
	 * 单个日志上传的最大字符数，超出部分截掉开头保留结尾
	 */
	private static final int MaxLogLength = 64 * 1024;

	/**
	 * Checked and set while holding the class lock, so repeated uploadErrorLog calls install only
	 * one wrapper and each crash is written once.
	 */
	private static boolean handlerRegistered = false;

	/**
	 * 崩溃日志目录
	 */
	static String getCrashLogDir() {
		return AppUtil.getStoragePath() + "/log/crash";
	}

	/**
	 * 登记未捕获异常处理，并在后台上传已有的崩溃日志，上传成功的日志文件删除
	 */
	public static void uploadErrorLog() {
		// Registered before the empty-directory check, so the handler is installed even when
		// nothing is waiting to upload.
		registerCrashHandler();
		final File dir = new File(getCrashLogDir());
		// listFiles returns null when the directory is missing or unreadable; that case is treated
		// like an empty directory.
		File[] files = dir.listFiles();
		if (files == null || files.length == 0) {
			return;
		}
		final File[] logs = files;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Files sort by path. The crash_ timestamp names therefore come out oldest first,
				// so an interrupted run leaves the newest logs for later.
				Arrays.sort(logs);
				for (File f : logs) {
					// Subdirectories and files without the .log suffix are skipped.
					if (!f.isFile() || !f.getName().endsWith(".log")) {
						continue;
					}
					try {
						String content = readFile(f);
						if (content.length() > MaxLogLength) {
							content = content.substring(content.length() - MaxLogLength);
						}
						JsonObject paras = new JsonObject();
						paras.addProperty("UserGuid", MOABaseInfo.getUserGuid());
						paras.addProperty("FileName", f.getName());
						paras.addProperty("LogContent", content);
						paras.addProperty("DeviceInfo", MOABaseInfo.getAppDeviceId() + " " + Build.MANUFACTURER + " "
								+ Build.MODEL + " Android " + Build.VERSION.RELEASE);
						paras.addProperty("VersionName", PhoneUtil.getVersionName(AppUtil.getApplicationContext()));
						JsonObject obj = MOACommonAction.request(paras, UploadMethod);
						if (isSuccess(obj)) {
							f.delete();
						} else {
							// 网络或服务端失败时保留文件，下次进入主页再传
							break;
						}
					} catch (Exception e) {
						Log.e(TAG, "upload error log failed", e);
						break;
					}
				}
			}
		}).start();
	}

	/**
	 * Success requires ReturnInfo.Code to equal "1". If BusinessInfo is an object that has a Code,
	 * that Code must also be "1"; a missing BusinessInfo, or one without a Code, still counts as
	 * success. If ReturnInfo is not an object or has no Code, the access throws inside the try and
	 * the result is failure.
	 */
	private static boolean isSuccess(JsonObject obj) {
		if (obj == null) {
			return false;
		}
		try {
			JsonElement returnInfo = obj.get("ReturnInfo");
			if (returnInfo == null || !"1".equals(returnInfo.getAsJsonObject().get("Code").getAsString())) {
				return false;
			}
			JsonElement businessInfo = obj.get("BusinessInfo");
			if (businessInfo != null && businessInfo.isJsonObject()
					&& businessInfo.getAsJsonObject().get("Code") != null) {
				return "1".equals(businessInfo.getAsJsonObject().get("Code").getAsString());
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 未捕获异常时把异常信息写入崩溃日志，再交给原来的处理者
	 */
	private static synchronized void registerCrashHandler() {
		if (handlerRegistered) {
			return;
		}
		handlerRegistered = true;
		// Captured before it is replaced, so the previous default behaviour still runs after the
		// log is written.
		final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				// Failures while writing are logged and swallowed, so the previous handler is
				// still called.
				try {
					writeCrashLog(thread, ex);
				} catch (Throwable t) {
					Log.e(TAG, "write crash log failed", t);
				}
				if (defaultHandler != null) {
					defaultHandler.uncaughtException(thread, ex);
				}
			}
		});
	}

	/**
	 * Writes header lines, a blank line and then the stack trace. File names carry millisecond
	 * timestamps, so two crashes in the same second get separate files and the names sort in time
	 * order. If the directory cannot be created, opening the file throws and the crash handler
	 * logs the error.
	 */
	static void writeCrashLog(Thread thread, Throwable ex) throws Exception {
		File dir = new File(getCrashLogDir());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		Date now = new Date();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(now);
		String name = "crash_" + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(now) + ".log";
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.println("时间：" + time);
		pw.println("线程：" + (thread == null ? "" : thread.getName()));
		pw.println("用户：" + MOABaseInfo.getUserGuid());
		pw.println("设备：" + Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE + " (SDK "
				+ Build.VERSION.SDK_INT + ")");
		pw.println();
		ex.printStackTrace(pw);
		pw.flush();
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		try {
			// Encoded as UTF-8, matching the decoding in readFile.
			out.write(sw.toString().getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/**
	 * Loads the whole file into memory in 4 KB chunks and decodes it as UTF-8. Truncation to
	 * MaxLogLength happens only after the full file has been read.
	 */
	private static String readFile(File f) throws Exception {
		FileInputStream in = new FileInputStream(f);
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			return bos.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
