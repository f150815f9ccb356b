/*
 * Starts the system camera or image picker and turns the result into a local file path.
 * requestSysCamera builds a capture intent aimed at a new timestamped .jpg in the app storage
 * cache folder and records that path in the static cameraPath, which handleCamera returns later.
 * handleCamera therefore has to follow a requestSysCamera call, and it reports only the latest one
 * across all instances. handlePick resolves the picked Uri: a file Uri gives its path directly, a
 * content Uri is looked up in the media store, and if that gives no readable path the content is
 * copied into the same cache folder.
 */
package com.quaralia.frame.core.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.date.DateUtil;
import com.quaralia.frame.core.io.FileOpenUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * 拍照/相册选图：request*发起，onActivityResult中用handle*取图片路径
 */
public class PhotoSelector {

	/**
	 * 最近一次拍照的保存路径；静态保存，页面重建后仍可取到
	 */
	private static String cameraPath = "";

	public void requestSysCamera(Activity activity, int requestCode) {
		activity.startActivityForResult(createCameraIntent(), requestCode);
	}

	public void requestSysCamera(Fragment fragment, int requestCode) {
		fragment.startActivityForResult(createCameraIntent(), requestCode);
	}

	public void requestPhotoPick(Fragment fragment, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		fragment.startActivityForResult(intent, requestCode);
	}

	/**
	 * @return 拍照图片的路径
	 */
	public String handleCamera() {
		// Returns the path set by the latest createCameraIntent without checking that the file
		// exists, or the initial empty string if no camera intent was built in this process.
		return cameraPath;
	}

	/**
	 * @return 所选图片的本地路径；媒体库没有路径时复制到缓存目录；失败返回""
	 */
	public String handlePick(Activity activity, Intent data) {
		// A null Intent, or one with no data Uri, returns "" at once.
		Uri uri = data == null ? null : data.getData();
		if (uri == null) {
			return "";
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			// Reads the DATA column and uses the first row only when that file can be read. A
			// missing row, a null value or a query exception (only logged) all fall through to the
			// copy below.
			cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(0);
				if (path != null && new File(path).canRead()) {
					return path;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Fallback copy through an 8 KB buffer into a file named from the current second plus
		// _pick.jpg. On any failure the partial file is deleted and "" is returned.
		File copy = new File(getCacheDir(), DateUtil.convertDate(new Date(), "yyyyMMddHHmmss") + "_pick.jpg");
		try {
			InputStream in = activity.getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(copy);
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
			return copy.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			copy.delete();
			return "";
		}
	}

	private Intent createCameraIntent() {
		File file = new File(getCacheDir(), DateUtil.convertDate(new Date(), "yyyyMMddHHmmss") + ".jpg");
		// Recorded before the camera runs, so handleCamera can report it once the result comes
		// back.
		cameraPath = file.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The target is passed as a Uri from FileOpenUtil.getUri, and the grant flags let the
		// camera app write to it.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileOpenUtil.getUri(AppUtil.getApplicationContext(), file));
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return intent;
	}

	private static File getCacheDir() {
		File dir = new File(AppUtil.getStoragePath(), "cache");
		// The result of mkdirs is ignored; the folder is created on first use and reused after
		// that.
		dir.mkdirs();
		return dir;
	}
}
