/*
 * Opens a local file in an installed app that handles its type. openFile builds a VIEW intent from
 * getUri and getMimeType and grants the receiver read access. It shows a toast instead of throwing
 * when the file is missing or no app accepts the intent.
 */
package com.quaralia.frame.core.io;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.quaralia.frame.core.controls.EpointToast;

import java.io.File;
import java.util.Locale;

/**
 * 用系统中的应用打开文件(安装包则进入安装)
 */
public class FileOpenUtil {

	public static void openFile(Context context, File file) {
		if (file == null || !file.exists()) {
			EpointToast.showShort(context, "文件不存在");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(getUri(context, file), getMimeType(file.getName()));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// Starting an activity from a non-Activity context needs the new-task flag, otherwise
		// startActivity throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			EpointToast.showShort(context, "没有可以打开该文件的应用");
		}
	}

	/**
	 * 文件的Uri：Android 7.0及以上且清单中声明了"包名.fileprovider"的FileProvider时用content://，否则用file://
	 */
	public static Uri getUri(Context context, File file) {
		String authority = context.getPackageName() + ".fileprovider";
		// A null from resolveContentProvider means no provider with that authority is declared, so
		// the code falls through to a file Uri.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && context.getPackageManager().resolveContentProvider(authority, 0) != null) {
			try {
				return FileProvider.getUriForFile(context, authority, file);
			} catch (IllegalArgumentException e) {
				// 文件不在FileProvider配置的目录下
			}
		}
		return Uri.fromFile(file);
	}

	static String getMimeType(String fileName) {
		// With no dot, lastIndexOf gives -1, so the whole name becomes the extension; "Report.PDF"
		// gives "pdf".
		String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		if ("apk".equals(ext)) {
			return "application/vnd.android.package-archive";
		}
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		return type == null ? "*/*" : type;
	}
}
