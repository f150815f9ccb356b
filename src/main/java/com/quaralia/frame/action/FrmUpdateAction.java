/*
 * Checks the server for a newer app build and offers to download it. updateActionDeal starts a
 * FrmUpdateRequestor. Its refresh handler compares the returned version with the installed one. On
 * a difference it shows a dialog whose download button saves the APK under the storage update
 * directory through EpointDownloader; otherwise it calls the caller's NewestDeal. The URL helpers
 * build both addresses from the platform URL and the app GUID.
 */
package com.quaralia.frame.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.net.EpointDownloader;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.frame.core.utils.PhoneUtil;
import com.quaralia.frame.model.FrmUpdateModel;
import com.quaralia.frame.task.FrmUpdateRequestor;
import com.quaralia.mobileoa.utils.MOABaseInfo;

/**
 * 
 * 更新Action
 * 
 * 
 */

public class FrmUpdateAction {
	

	/**
	 * 获取更新地址
	 *
	 */
	public static String getUpdateUrl(){
		return String.format("%s/mobileconfig/updateclient/%s/update_androidphone.xml", MOABaseInfo.getPlatformURL(), MOABaseInfo.getAppGuid());
	}
	/**
	 * 获取应用版本号
	 *
	 */
	public static String getAppVersion(){
		return PhoneUtil.getVersionName(AppUtil.getApplicationContext());
	}
	/**
	 * 获取更新应用的路径
	 *
	 */
	public static String getUpdateAPKURL(){
		return String.format("%s/mobileconfig/updateclient/%s/android_phone.apk", MOABaseInfo.getPlatformURL(), MOABaseInfo.getAppGuid());
	}
	/**
	 * 获取更新安装包的保存路径
	 *
	 */
	public static String getUpdateFilePath(String version){
		// The version string goes into the file name unchanged, e.g. version 2.1 gives
		// <storage>/update/updateV2.1.apk.
		return AppUtil.getStoragePath() + "/update/" + "updateV" + version + ".apk";
	}
	/**
	 * 判断安装包路径是否直接位于更新目录下
	 */
	private static boolean isInUpdateDir(String filePath){
		// Canonical forms resolve '..' and links, so a path whose version text leads out of the
		// update directory, or into a subfolder of it, returns false and no download starts; an
		// IOException also returns false.
		try {
			File dir = new File(AppUtil.getStoragePath() + "/update").getCanonicalFile();
			File file = new File(filePath).getCanonicalFile();
			return dir.equals(file.getParentFile());
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * 更新任务的处理
	 */
	public static void updateActionDeal(final Activity activity, final NewestDeal newestDeal){
		final FrmUpdateRequestor requestor = new FrmUpdateRequestor();
		
		//请求成功处理
		requestor.refreshHandler = new BaseRequestor.RefreshHandler() {
			
			@Override
			public void refresh(Object object) {
				// A null result means no update info was obtained; like an unchanged version, it
				// falls through to newestDeal when one was given.
				if(object != null){
					//Requestor处理后的数据
					final FrmUpdateModel model = (FrmUpdateModel)object;
					
					//获取App当前版本
					final String appVersion = getAppVersion();
					
					//判断是否有新版本
					if(!appVersion.equals(model.version)){
						
						//弹出更新提示框
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						//设置描述
						builder.setMessage(model.updateinfo);
						//设置标题
						builder.setTitle("新版本V" + model.version);
						//设置正面按钮
						builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								//开启下载服务
								String filePath = getUpdateFilePath(model.version);
								if (isInUpdateDir(filePath)) {
									EpointDownloader downloader = new EpointDownloader(activity, getUpdateAPKURL(), filePath);
									downloader.start();
								}
							}
						});
						//设置取消按钮
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cancelling only logs the APK address; nothing is downloaded.
								Log.e("com.quaralia.js12345", "onClick: "+ getUpdateAPKURL());
							}
						});
						builder.create().show();
					}else if(newestDeal != null){
						newestDeal.deal();
					}
				}else if(newestDeal != null){
					//没有获取到更新信息时的处理
					newestDeal.deal();
				}
			}
		};
		requestor.start();
	}
	/**
	 * 新版事件处理事件, 当无最新版本的时候处理
	 */
	public interface NewestDeal{
		public void deal();
	}
	
}
