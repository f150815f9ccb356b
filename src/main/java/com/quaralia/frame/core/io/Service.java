/*
 * Static helpers that check whether the device has a connected network and start a phone call
 * through a system intent, showing a toast when no app can take it.
 */
package com.quaralia.frame.core.io;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.quaralia.frame.core.controls.EpointToast;

/**
 * 网络检查与拨打电话
 */
public class Service {

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean checkNet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A missing service and no active network both count as offline.
		return info != null && info.isConnected();
	}

	/**
	 * 拨打电话：有拨号权限时直接呼叫，否则打开拨号界面
	 */
	public static void Call(Activity activity, String phoneNum) {
		// Without the CALL_PHONE permission, ACTION_CALL cannot place the call, so the dialer
		// opens with the number filled in for the user to confirm.
		boolean canCall = activity.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
		Intent intent = new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			EpointToast.showShort(activity, "无法拨打电话");
		}
	}
}
