/*
 * Shared helpers for calling the OA backend and handling its replies. The URL builders choose
 * between a Java REST layout and a web-service layout according to MOABaseInfo.isJAVAInterface().
 * The request overloads wrap the parameters with getRequestJson, POST them, and return the parsed
 * JsonObject, or null on any failure. checkReturn decides success from ReturnInfo.Code, while
 * getListDataFromJson and updateListView turn UserArea.InfoList into paged list content. Login
 * state lives in the FrmDBService config store: isLogin reads the flag that quitLogin resets, and
 * quitUserPage calls quitLogin as one step of leaving the session.
 */
package com.quaralia.mobileoa.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.controls.ListFootLoadView;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.net.NetUtil;
import com.quaralia.frame.core.security.EncryptUtil;
import com.quaralia.frame.core.utils.JsonUtil;
import com.quaralia.frame.core.utils.PhoneUtil;
import com.quaralia.frame.service.FrmMqttService;
import com.quaralia.jss12345.actys.JSSLoginActivity;
import com.quaralia.mobileoa.actys.MOAMainActivity;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.quaralia.mobileoa.utils.NetUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 公共业务操作Action
 */

public class MOACommonAction {

	/**
	 * 获取平台应用图标地址
	 */
	public static String getPlatformAppIconUrl(String iconName) {
		// String.replace swaps every occurrence of androidphone.xml for icon/<iconName>. For
		// example, a config URL ending in androidphone.xml with iconName a.png becomes the same
		// URL ending in icon/a.png. A URL without that file name is returned unchanged.
		String url = MOABaseInfo.getAppConfigUrl();
		url = url.replace("androidphone.xml", "icon/" + iconName);
		return url;
	}

	/**
	 * 获取移动OA接口请求地址
	 */
	public static String getMobileOARequestUrl(String method) {
		// Java backends take methods under /rest/oa/ and other backends under /OAWebService/, both
		// on the OA interface base URL.
		if (MOABaseInfo.isJAVAInterface()) {
			return getMobileOARequestUrl() + "/rest/oa/" + method;
		} else {
			return getMobileOARequestUrl() + "/OAWebService/" + method;
		}
	}

	public static String getMobileFrameRequestUrl(String method) {
		// Frame methods use a separate Java base URL under /rest/phone/. The non-Java branch
		// builds exactly the same URL as getMobileOARequestUrl(method).
		if (MOABaseInfo.isJAVAInterface()) {
			return MOABaseInfo.getJavaFrameInterfaceURL() + "/rest/phone/"
					+ method;
		} else {
			return getMobileOARequestUrl() + "/OAWebService/" + method;
		}
	}

	public static String getMobileOARequestUrl() {
		return MOABaseInfo.getOAInterfaceURL();
	}

	/**
	 * 获取当前登录用户的照片地址
	 * 
	 * @return 获取当前登录用户的照片地址
	 */
	public static String getCurrentUserPhotoUrl() {

		return getRealPhotoUrl(MOABaseInfo.getUserGuid());
	}

	public static String getRealPhotoUrl(String userGuid) {

		// The Java backend serves photos from the frame base URL, and other backends serve them
		// from the OA base URL.
		if (MOABaseInfo.isJAVAInterface()) {
			return String.format(
					"%s/frame/usermanage/ReadUserPicture.jspx?userGuid=%s",
					MOABaseInfo.getJavaFrameInterfaceURL(), userGuid);
		}

		return String.format("%s/OAWebService/ReadPhoto_V6?UserGuid=%s",
				MOABaseInfo.getOAInterfaceURL(), userGuid);
	}

	/**
	 * 获取移动OA接口访问时Token
	 * 
	 * @return
	 */
	public static String getMobileOARequestToken() {
		// The token depends on the stored ValidateType. "string" returns a fixed value, and
		// "newtoken" returns the token saved under KEY_Token. Any other value, including an empty
		// one, gets a token computed by EncryptUtil.getToken from a fixed id and key.
		String ValidateType = FrmDBService
				.getConfigValue(MOAConfigKeys.ValidateType);
		if ("string".equals(ValidateType)) {
			return "YOUR_VALIDATE_DATA";
		}
		else if ("newtoken".equals(ValidateType)) {

			String token = FrmDBService.getConfigValue(MOAConfigKeys.KEY_Token);
			return token;
		}

		else {
			String token = EncryptUtil.getToken("YOUR_TOKEN_ID",
					"YOUR_TOKEN_KEY");
			return token;
		}

	}

	/**
	 * 请求参数封装
	 * 
	 * @param paras
	 * @return
	 */
	public static JsonElement getRequestJson(JsonElement paras) {
		// Every request body has the shape {ValidateData, paras}, where ValidateData is a constant
		// and paras is the caller's element added as given.
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("ValidateData",
				"YOUR_VALIDATE_DATA");
		jsonObject.add("paras", paras);
		return jsonObject;
	}

	/**
	 * 服务请求方法
	 * 
	 * @param paras
	 * @param method
	 * @param url
	 *            地址
	 * @return
	 */
	public static JsonObject request(JsonElement paras, String method,
			String url) {
		// An empty or null url defers to request(paras, method), which always supplies a non-empty
		// URL and calls back here, so the recursion stops after one round. Exceptions from posting
		// or parsing are caught, and the method returns null, as it also does when the response is
		// null.
		JsonObject jso = null;
		if (TextUtils.isEmpty(url)) {
			jso = request(paras, method);
		} else {
			try {
				// The method name is appended only when the URL does not already end with it. For
				// example, a base ending in /rest with method getList gives /rest/getList, while a
				// URL already ending in getList is used as is.
				if (!url.endsWith(method)) {
					url += "/" + method;
				}
				String stringPara = MOACommonAction.getRequestJson(paras)
						.toString();
				Log.i("requestURL", url);
				Log.i("requestBody", stringPara);
				MOABaseAction.writeLogThread("请求的接口地址－>", url + "请求的参数－>" + stringPara);
				String bs = NetUtil.httpPost(url, stringPara);
				MOABaseAction.writeLogThread("请求接口返回数据－>", bs);
				Log.i("bs", bs);
				if (bs != null) {
					JsonParser jsonParser = new JsonParser();
					// A response that is not a JSON object makes getAsJsonObject throw, and the
					// catch block turns that into a null result.
					jso = jsonParser.parse(bs).getAsJsonObject();
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
		return jso;
	}

	/**
	 * 服务请求方法
	 * 
	 * @param paras
	 * @param method
	 * @return
	 */
	public static JsonObject request(JsonElement paras, String method) {

		// The base URL comes from the JSS_REQUEST_URL config value, with a fixed default used when
		// that value is empty.
		String url = FrmDBService.getConfigValue("JSS_REQUEST_URL");
		if (url.equals("")) url = "http://203.0.113.1:8082/conveniencewebservice/rest";

		return request(paras, method, url);
	}

	public static JsonObject request(String url) {
		JsonObject jso = null;

		try {

			String stringPara = "";

			// Posts an empty body to an already complete URL through NetUtils, with no method
			// appended and no ValidateData wrapper; any exception gives null.
			String bs = NetUtils.httpPost(url, stringPara);
			MOABaseAction.writeLogThread("请求接口返回数据－>", bs);
			Log.i("bs", bs);
			if (bs != null) {
				JsonParser jsonParser = new JsonParser();
				jso = jsonParser.parse(bs).getAsJsonObject();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jso;
	}

	/**
	 * 是否已经登录
	 * 
	 * @return
	 */
	public static boolean isLogin() {
		// Only the exact value "1" counts as logged in, and quitLogin writes "0".
		return FrmDBService.getConfigValue(MOAConfigKeys.ISLogin).equals("1");
	}

	/**
	 * 退出登录
	 */
	public static void quitLogin() {
		// Clears the identity, device id, version, photo and credential keys, then sets ISLogin to
		// "0" so that isLogin returns false. Sex, the contact fields and the address keys keep
		// their values.
		FrmDBService.setConfigValue(MOAConfigKeys.UserGuid, "");
		FrmDBService.setConfigValue(MOAConfigKeys.SequenceId, "");
		FrmDBService.setConfigValue(MOAConfigKeys.DisplayName, "");
		FrmDBService.setConfigValue(MOAConfigKeys.OuGuid, "");
		FrmDBService.setConfigValue(MOAConfigKeys.OuName, "");
		FrmDBService.setConfigValue(MOAConfigKeys.OAVersion, "");
		FrmDBService.setConfigValue(MOAConfigKeys.PhotoUrl, "");
		FrmDBService.setConfigValue(MOAConfigKeys.LoginId, "");
		FrmDBService.setConfigValue(MOAConfigKeys.Psw, "");
		FrmDBService.setConfigValue(MOAConfigKeys.ISLogin, "0");
	}

	/**
	 * 退出不同登录用户的页面
	 * 
	 * @param context
	 */
	public static void quitUserPage(Activity context) {
		// Notifications and the MQTT service are stopped before the session data is wiped. After
		// that, the login screen opens and the calling activity finishes.
		PhoneUtil.cancelAllNotify(context);

		FrmMqttService.stopMqttService(AppUtil.getApplicationContext());

		if (MOABaseInfo.isWxxEnable() == 2) {

		} else if (MOABaseInfo.isWxxEnable() == 1) {

		}

		quitLogin();

		Intent intent = new Intent(context, JSSLoginActivity.class);
		context.startActivity(intent);
		context.finish();
		// 退出主页面
		if (MOAMainActivity.activity != null) {
			MOAMainActivity.activity.finish();
		}
	}

	/**
	 * 从json中返回列表数据
	 *
	 * @param object
	 * @param c
	 * @return
	 */
	public static List getListDataFromJson(Object object, Class c) {
		// The object must be a JsonObject whose UserArea.InfoList is an array. In any other case,
		// or when parsing fails, the method returns an empty list.
		List list = new ArrayList();

		try {
			JsonObject jsonObj = (JsonObject) object;
			JsonObject userArea = jsonObj.getAsJsonObject("UserArea");
			if (userArea.get("InfoList") instanceof JsonArray) {
				list = JsonUtil.DocumentJson(
						userArea.getAsJsonArray("InfoList"), c, "Info");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	public static boolean checkReturn(Object obj, boolean isShowError,
			Context con) {
		// Returns true for success. A null reply returns false and shows 网络异常 when isShowError is
		// set. For a JsonObject, ReturnInfo.Code "0" means failure, and its Description is shown
		// when it is non-empty. Any other code, and any non-null object that is not a JsonObject,
		// counts as success.
		boolean b = false;
		if (obj == null) {
			if (isShowError) {
				EpointToast.showShort(con, "网络异常");
			}
		} else {
			if (obj instanceof JsonObject) {
				JsonObject jsonObj = (JsonObject) obj;
				JsonObject returnInfo = jsonObj.get("ReturnInfo")
						.getAsJsonObject();
				String returnCode = returnInfo.get("Code").getAsString();
				if (returnCode.equals("0")) {
					String Description = returnInfo.get("Description")
							.getAsString();
					if (isShowError && !TextUtils.isEmpty(Description)) {
						EpointToast.showShort(con, Description);
					}
					b = false;
				} else if (returnCode.equals("1")) {
					b = true;
				}

				else {
					b = true;
				}
			} else {
				b = true;
			}

		}

		return b;
	}

	public static void updateListView(Context con, boolean isRefresh,
			List dataList, Object obj, Class c, String edtTxt, int pageSize,
			int currentPageIndex, ListView mLstView, ListFootLoadView footLoadView,
			BaseAdapter mAdapter) {
		// A refresh replaces the data and scrolls to the top, while a load-more call appends. In
		// both cases, pageSize * currentPageIndex > dataList.size() means the last page came back
		// short, so the footer is removed. For example, with pageSize 10 and page 1, seven items
		// give 10 > 7 and the footer goes, while ten items keep it. Only a refresh adds the footer
		// back.
		if (isRefresh) {
			dataList.clear();
			dataList.addAll(MOACommonAction.getListDataFromJson(obj, c));
			if (pageSize * currentPageIndex > dataList.size()) {
				if (mLstView.getFooterViewsCount() > 0) {
					mLstView.removeFooterView(footLoadView);
				}
			} else if (mLstView.getFooterViewsCount() < 1) {
				mLstView.addFooterView(footLoadView);
			}

			mAdapter.notifyDataSetChanged();
			mLstView.setSelection(0);

			// The 搜索为空 toast appears only when the search text is non-empty and no rows came back.
			if (!TextUtils.isEmpty(edtTxt) && dataList.size() == 0) {
				EpointToast.showShort(con, "搜索为空");
			}
		} else {
			dataList.addAll(getListDataFromJson(obj, c));
			if (pageSize * currentPageIndex > dataList.size()
					&& mLstView.getFooterViewsCount() > 0) {
				mLstView.removeFooterView(footLoadView);
			}
			mAdapter.notifyDataSetChanged();
		}
	}
}
