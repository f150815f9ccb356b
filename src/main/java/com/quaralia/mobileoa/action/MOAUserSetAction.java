/*
 * Starts the personal-settings server tasks and prepares avatar images for upload. Each method
 * fills a task's fields and starts it. Results go to the constructing activity, which must
 * implement BaseTask.BaseTaskCallBack, and the fixed task IDs let that callback tell the four
 * requests apart. An avatar either goes through the system crop screen, whose result the page
 * passes to setPicToView, or is center-cropped here by decodeSquare. Both paths end in
 * uploadPhoto.
 */
package com.quaralia.mobileoa.action;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.task.MOAUserSetChangePasswordTask;
import com.quaralia.mobileoa.task.MOAUserSetEditPersonalMobileTask;
import com.quaralia.mobileoa.task.MOAUserSetGetUserInfoTask;
import com.quaralia.mobileoa.task.MOAUserSetPhotoTask;
import com.quaralia.mobileoa.utils.MOABaseInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/**
 * 个人设置：读取个人信息、修改联系方式与密码、更换头像。
 * 结果交给页面的BaseTaskCallBack，任务ID：1个人信息，2联系方式，3密码，4头像
 */
public class MOAUserSetAction {

	private static final int GetUserInfoTaskId = 1;
	private static final int EditUserInfoTaskId = 2;
	private static final int ChangePwdTaskId = 3;
	private static final int SetPhotoTaskId = 4;
	/**
	 * 头像裁剪的请求码，页面在onActivityResult中把结果交给setPicToView
	 */
	private static final int PicZoomRequestCode = 11;
	/**
	 * 头像边长
	 */
	private static final int PhotoSize = 200;

	Activity activity;
	BaseTask.BaseTaskCallBack callBack;

	public MOAUserSetAction(Activity activity) {
		this.activity = activity;
		// The cast throws ClassCastException at construction if the activity does not implement
		// the callback interface.
		this.callBack = (BaseTask.BaseTaskCallBack) activity;
	}

	/**
	 * 读取个人信息（Personal_GetDetail_V6）
	 */
	public void getUserInfo() {
		MOAUserSetGetUserInfoTask task = new MOAUserSetGetUserInfoTask(GetUserInfoTaskId, callBack);
		task.start();
	}

	/**
	 * 修改联系方式
	 * 
	 * @param type
	 *            mobile、office、home、email
	 * @param value
	 *            新值
	 */
	public void changeUserInfo(String type, String value) {
		MOAUserSetEditPersonalMobileTask task = new MOAUserSetEditPersonalMobileTask(EditUserInfoTaskId, callBack);
		task.flag = type;
		task.newValue = value;
		task.start();
	}

	/**
	 * 修改密码（原文提交，由服务端校验旧密码与新密码规则）
	 * 
	 * @param newPwd
	 *            新密码
	 * @param oldPwd
	 *            旧密码
	 */
	public void changePwd(String newPwd, String oldPwd) {
		MOAUserSetChangePasswordTask task = new MOAUserSetChangePasswordTask(ChangePwdTaskId, callBack);
		// The login ID comes from the stored user info, not from the caller.
		task.LoginID = MOABaseInfo.getUserLoginId();
		task.OldPwd = oldPwd;
		task.NewPwd = newPwd;
		task.start();
	}

	/**
	 * 裁剪选中的图片作头像；系统没有裁剪页面时直接取图片中间的正方形上传
	 * 
	 * @param path
	 *            图片路径
	 */
	public void startPicZoom(String path) {
		// An empty path or a missing file stops before any intent is built.
		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			EpointToast.showShort(activity, "图片不存在");
			return;
		}
		// The extras ask for a 1:1 crop scaled to PhotoSize square and returned as a bitmap in the
		// "data" extra, which setPicToView reads first.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(MOAAttachUploadAction.getFileUri(new File(path)), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", PhotoSize);
		intent.putExtra("outputY", PhotoSize);
		intent.putExtra("return-data", true);
		// The read grant lets the crop app open the file URI produced by getFileUri.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// If no app answers the crop action, or starting it throws, control falls through to the
		// local center crop.
		if (intent.resolveActivity(activity.getPackageManager()) != null) {
			try {
				activity.startActivityForResult(intent, PicZoomRequestCode);
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Bitmap bitmap = decodeSquare(path);
		if (bitmap == null) {
			EpointToast.showShort(activity, "图片读取失败");
		} else {
			uploadPhoto(bitmap);
		}
	}

	/**
	 * 取裁剪结果上传为头像
	 */
	public void setPicToView(Intent data) {
		Bitmap photo = null;
		try {
			// The inline bitmap is preferred, and the URI from getData() is decoded only when it
			// is absent. A null data throws inside the try and ends in the failure toast.
			photo = data.getParcelableExtra("data");
			if (photo == null && data.getData() != null) {
				Uri uri = data.getData();
				InputStream in = activity.getContentResolver().openInputStream(uri);
				try {
					photo = BitmapFactory.decodeStream(in);
				} finally {
					if (in != null) {
						in.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (photo == null) {
			EpointToast.showShort(activity, "图片读取失败");
		} else {
			uploadPhoto(photo);
		}
	}

	/**
	 * 头像压成JPEG，Base64后提交（PersonalPhoto_Edit_V6）
	 */
	void uploadPhoto(Bitmap bitmap) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The photo is compressed as JPEG at quality 90. NO_WRAP keeps the Base64 text free of
		// line breaks.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
		MOAUserSetPhotoTask task = new MOAUserSetPhotoTask(SetPhotoTaskId, callBack);
		task.picContentType = "jpg";
		task.picContent = Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
		// The loading indicator is shown only when the page is an MOABaseActivity.
		if (activity instanceof MOABaseActivity) {
			((MOABaseActivity) activity).showLoading();
		}
		task.start();
	}

	/**
	 * 读取图片中间的正方形，缩放到头像大小
	 */
	static Bitmap decodeSquare(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// The first pass reads only the size. Unreadable or non-image files leave the width or
		// height at zero or below and return null.
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// The sample size doubles while the shorter side would still reach PhotoSize after one
		// more halving. For 3000x2000: 2000/2, 2000/4 and 2000/8 (250) all reach 200, but 2000/16
		// is 125, so sample is 8 and the decode is about 375x250.
		while (Math.min(opts.outWidth, opts.outHeight) / (sample * 2) >= PhotoSize) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap src = BitmapFactory.decodeFile(path, opts);
		if (src == null) {
			return null;
		}
		// Takes the center square on the shorter side. For 375x250 the side is 250 and the offset
		// is (62, 0), and the square is then scaled to 200x200.
		int side = Math.min(src.getWidth(), src.getHeight());
		Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - side) / 2, (src.getHeight() - side) / 2, side,
				side);
		return Bitmap.createScaledBitmap(square, PhotoSize, PhotoSize, true);
	}
}
