/*
 * Static accessors for the app's connection and user settings, with no state of their own. Fixed
 * values are returned directly, while user and login values are read from the FrmDBService config
 * store by key. The platform, frame, OA and MQTT addresses use a stored value when it is non-empty
 * and otherwise fall back to the hard-coded default. The web service and update URLs are built on
 * top of getPlatformURL, so a stored platform address changes them too.
 */
package com.quaralia.mobileoa.utils;

import android.os.Build;

import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.utils.PhoneUtil;

/**
 * 移动OA基础配置信息，部分地址可由用户登录后保存的配置覆盖
 */
public class MOABaseInfo
{
	/**
	 * 移动政务默认Platform地址
	 * 
	 * @return
	 */
	public static String getDefaultPlatformURL()
	{
		return "http://203.0.113.10:8081/MobilePlatform6";
	}

	/**
	 * 默认OA接口地址
	 * 
	 * @return
	 */
	public static String getDefaultOAInterfaceURL()
	{
		return "http://203.0.113.20/OAWebService_V6";
	}

	/**
	 * 默认框架接口地址
	 * 
	 * @return
	 */
	public static String getDefaultFrameInterfaceURL()
	{
		return "http://203.0.113.30:8080/oarest";
	}

	/**
	 * 默认MQTT
	 * 
	 * @return
	 */
	public static String getDefaultMQTTServer()
	{
		return "tcp://203.0.113.20:1883";
	}

	/**
	 * needWXX reads this value; with 0 returned, needWXX returns -1.
	 */
	public static int isWxxEnable()
	{
		return 0;
	}

	public static boolean isJAVAInterface()
	{
		// isDisplaySetConfigIcon returns true, so the result depends only on whether the stored
		// type is exactly "1"; "1".equals also yields false for null.
		boolean is_display = isDisplaySetConfigIcon();
		boolean isjava = false;
		if (is_display)
		{
			String type = FrmDBService.getConfigValue("MOAConfigKeys_WebService_TYPE");
			isjava = "1".equals(type);
		}
		else
		{
			isjava = false;
		}
		return isjava;
	}

	/**
	 * 接口标识
	 * @return
	 */
	public static String getInterfaceFlag()
	{
		return "6001";
	}

	/**
	 * APPGUID
	 * 
	 * @return
	 */
	public static String getAppGuid()
	{
		return "APP_GUID_PLACEHOLDER";
	}

	/**
	 * 用户标识
	 * 
	 * @return
	 */
	public static String getUserGuid()
	{
		return FrmDBService.getConfigValue("MOA_KEY_UserGuid");

	}

	/**
	 * OU标识
	 * 
	 * @return
	 */
	public static String getOUGuid()
	{
		return FrmDBService.getConfigValue("MOA_KEY_OUGuid");
	}

	/**
	 * 用户登录用到的ID
	 * 
	 * @return
	 */
	public static String getUserLoginId()
	{
		return FrmDBService.getConfigValue("MOA_KEY_LoginId");
	}

	/**
	 * 用户登录密码
	 * 
	 * @return
	 */
	public static String getUserPassword()
	{
		return FrmDBService.getConfigValue("MOA_KEY_PSW");
	}

	/**
	 * 用户显示名称
	 * 
	 * @return
	 */
	public static String getUserDisplayName()
	{
		return FrmDBService.getConfigValue("MOA_KEY_DisplayName");
	}

	/**
	 * java版本后台交互地址
	 * @return
	 */
	public static String getJavaFrameInterfaceURL()
	{
		String url = FrmDBService.getConfigValue("MOAConfigKeys_JAVA_Interface_Address");
		// An empty stored value means the address was not set, so the default frame address is
		// used.
		if (url.equals(""))
		{
			url = getDefaultFrameInterfaceURL();
		}
		return url;
	}

	/**
	 * 移动政务平台接口地址
	 * @return
	 */
	public static String getPlatformURL()
	{
		String url = FrmDBService.getConfigValue("MOA_PLATFORM_ADDRESS");
		if (url.equals(""))
		{
			url = getDefaultPlatformURL();
		}
		return url;
	}

	public static String getOAInterfaceURL()
	{
		String url = "";
		// needPlatform returns true, so the stored OA address is read; the else branch, which
		// ignores the store, is taken only if needPlatform returns false.
		if (needPlatform()) // 是否需要集团接口
		{
			url = FrmDBService.getConfigValue("MOA_Interface_Address");
			if (url.length() == 0)
			{
				url = getDefaultOAInterfaceURL();
			}
		}
		else
		{
			url = getDefaultOAInterfaceURL();
		}
		return url;
	}

	/**
	 * 是否显示配置文件
	 * 
	 * @return
	 */
	public static boolean isDisplaySetConfigIcon()
	{
		return true;
	}

	/**
	 * 是否有移动政务接口
	 * 
	 * @return
	 */
	public static boolean needPlatform()
	{
		return true;
	}

	/**
	 * 移动政务平台WebService地址
	 * 
	 * @return
	 */
	public static String getPlatformWebservice()
	{
		// Appends the service path to the platform base, e.g. base B gives
		// "B/services/MobileOaManageNew?wsdl".
		return String.format("%s/services/MobileOaManageNew?wsdl", getPlatformURL());
	}

	/**
	 * 政务MQTT地址
	 * @return
	 */
	public static String getMQTTserverIP()
	{
		String mqtt = FrmDBService.getConfigValue("MOA_MQTT_URI");
		// An empty stored value falls back to the default MQTT server.
		if (mqtt.length() == 0)
		{
			mqtt = MOABaseInfo.getDefaultMQTTServer();
		}
		return mqtt;
	}

	/**
	 * 通讯的用户标识
	 * 
	 * @return 用户标识
	 */
	public static String getDJUserId()
	{
		return "androidtest001";
	}

	/**
	 * 用户是否需要手写签名
	 * 
	 * @return
	 */
	public static boolean isUserNeedWriteSign()
	{
		// Only an exact stored "1" enables hand-written signing; any other value gives false.
		return FrmDBService.getConfigValue("MOA_Key_WriteSign").equals("1") ? true : false;
	}

	/**
	 * 用户类型
	 * 
	 * @return
	 */
	public static String getUserType()
	{
		return "2";
	}

	public static int needWXX()
	{
		// The value 0 maps to -1 and any other value maps to 1.
		if (MOABaseInfo.isWxxEnable() == 0)
		{
			return -1;
		}
		return 1;
	}

	/**
	 * App更新URL地址
	 * @return
	 */
	public static String getAppConfigUrl()
	{
		// The app GUID becomes a path segment, e.g. base B and GUID G give
		// "B/mobileconfig/moduleupdatefile/G/androidphone.xml".
		return String.format("%s/mobileconfig/moduleupdatefile/%s/androidphone.xml", getPlatformURL(), getAppGuid());
	}

	/**
	 * App设备ID
	 * @return
	 */
	public static String getAppDeviceId()
	{
		return PhoneUtil.getDeviceId(AppUtil.getApplicationContext());
	}

	/**
	 * App版本信息，包括版本号、制造商、机型、系统的sdk版本
	 * @return
	 */
	public static String getAppVersionInfo()
	{
		// E.g. version name 2.1, manufacturer M, model X and SDK 28 give
		// "android_Phone_2.1(M_X_28)".
		return String.format("android_Phone_%s(%s_%s_%s)", PhoneUtil.getVersionName(AppUtil.getApplicationContext()),
						android.os.Build.MANUFACTURER, android.os.Build.MODEL, android.os.Build.VERSION.SDK_INT + "");
	}

	/**
	 * 电子签章类型
	 * @return
	 */
	public static int getSignWriteType()
	{
		return 1;
	}

	/**
	 * 签名方式，当前只使用手写签 fullwrite
	 * 
	 * @return
	 */
	public static String getWriteType()
	{
		StringBuffer result = new StringBuffer();
		// The trailing semicolon is part of the returned value "fullwrite;".
		result.append("fullwrite;");
		return result.toString();
	}

	/**
	 * 移动政务终端版本标识
	 * 
	 * @return
	 */
	public static String getMobileVersion()
	{
		return "1";
	}
}
