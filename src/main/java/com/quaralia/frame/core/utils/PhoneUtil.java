/*
 * Wraps Android system services and intents for device identity, app and screen details,
 * notifications and SMS. Where a lookup can fail, it returns an empty string or false instead of
 * throwing.
 */
package com.quaralia.frame.core.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.quaralia.frame.core.controls.EpointToast;

import java.util.UUID;

/**
 * 设备信息与系统功能
 */
public class PhoneUtil {

	/**
	 * 设备标识：系统的ANDROID_ID；取不到时用首次生成并保存的随机标识
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!TextUtils.isEmpty(id)) {
			return id;
		}
		SharedPreferences sp = context.getSharedPreferences("frame_phone", Context.MODE_PRIVATE);
		id = sp.getString("deviceId", "");
		// The fallback id is created once and stored in the frame_phone preferences, so later
		// calls return the same value until the app data is cleared.
		if (TextUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString().replace("-", "");
			// commit writes synchronously, so the id is saved before it is returned.
			sp.edit().putString("deviceId", id).commit();
		}
		return id;
	}

	/**
	 * WiFi的MAC地址，取不到时返回""
	 */
	public static String getMacAddress(Context context) {
		try {
			// WifiManager is taken from the application context; any exception, including a
			// missing permission, gives an empty string.
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
			if (info != null && info.getMacAddress() != null) {
				return info.getMacAddress();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 应用版本名，取不到时返回""
	 */
	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 是否平板(屏幕尺寸为large及以上)
	 */
	public static boolean isTablet(Context context) {
		// The mask keeps only the size bits; both large and xlarge are at or above LARGE, so both
		// count as tablets.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * 是否已安装某应用
	 */
	public static boolean ExistAppInSystem(Context context, String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			// The lookup succeeds only for installed packages; NameNotFoundException means the app
			// is absent.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 清除本应用的全部通知
	 */
	public static void cancelAllNotify(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null) {
			manager.cancelAll();
		}
	}

	/**
	 * 打开系统短信界面，填好号码和内容
	 */
	public static void sendMsgUsePhoneSelf(Activity activity, String phoneNum, String message) {
		// A null number gives an smsto: Uri with no recipient; the sms_body extra fills in the
		// message text.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (phoneNum == null ? "" : phoneNum)));
		intent.putExtra("sms_body", message);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			EpointToast.showShort(activity, "未找到短信应用");
		}
	}
}
