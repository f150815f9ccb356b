/*
 * Static helpers that launch the system camera or gallery for attachment pictures, and post an
 * existing attachment address to the server. The two request codes are the contract with the
 * calling page, which sorts results by them in onActivityResult. getFileUri is also used by
 * MOAUserSetAction to hand file paths to other apps.
 */
package com.quaralia.mobileoa.action;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.provider.MediaStore;

import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.net.NetUtil;

import java.io.File;

/**
 * 附件上传相关操作：拍照、选图、通知服务端转存已有附件
 */
public class MOAAttachUploadAction {

	/**
	 * 拍照的请求码，结果在调用页面的onActivityResult中按此处理
	 */
	public static final int RequestCode_Camera = 0;
	/**
	 * 相册选图的请求码
	 */
	public static final int RequestCode_Pic = 1;

	/**
	 * 服务端已有的附件（转发邮件的原附件）不再传文件，只把带附件Guid的地址提交给服务端，返回服务端的应答
	 * 
	 * @param url
	 *            UpdateAttachFile_V6地址，参数中带AttachGuid
	 * @return 应答内容，失败时为null
	 */
	public static String PostAttachToService(String url) {
		// Posts an empty body, so the attachment is identified only by the parameters already in
		// url.
		return NetUtil.httpPost(url, "");
	}

	/**
	 * 打开相机，照片存到file；结果按请求码0返回给activity
	 */
	public static void openCamera(Activity activity, File file) {
		// Creates the parent directory first so the camera app has a place to write the photo.
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri(file));
		// startActivityForResult throws when no app handles the intent. The exception is shown as
		// a toast instead of ending the activity.
		try {
			activity.startActivityForResult(intent, RequestCode_Camera);
		} catch (Exception e) {
			e.printStackTrace();
			EpointToast.showShort(activity, "无法打开相机");
		}
	}

	/**
	 * 打开系统相册选一张图片；结果按请求码1返回给activity（data.getData()为图片地址）
	 */
	public static void openPic(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		try {
			activity.startActivityForResult(intent, RequestCode_Pic);
		} catch (Exception e) {
			e.printStackTrace();
			EpointToast.showShort(activity, "无法打开相册");
		}
	}

	/**
	 * 文件地址交给相机等外部应用。应用没有FileProvider，7.0以上放开file://的检查后再传
	 */
	static Uri getFileUri(File file) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		}
		return Uri.fromFile(file);
	}
}
