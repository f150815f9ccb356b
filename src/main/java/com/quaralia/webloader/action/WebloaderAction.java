/*
 * putIntentExtra copies every key of params to the intent, choosing the putExtra call from the
 * Java type JSONObject holds for the value. Keys in BOOLEAN_KEYS get one step first: recognised
 * string spellings become booleans, and any other string falls through to the plain string case.
 */
package com.quaralia.webloader.action;

import android.content.Intent;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

/**
 * 页面参数转为打开 BaseWebLoader(s) 的 Intent extras
 */
public class WebloaderAction {

	/**
	 * BaseWebLoader 以 getBooleanExtra 读取的开关；页面传 "1"/"0"、"true"/"false" 字符串时也按布尔值放入
	 */
	private static final Set<String> BOOLEAN_KEYS = new HashSet<String>(Arrays.asList("showNavigation",
			"showBackButton", "showSearchBar", "showLoadProgress", "autoHideLoading"));

	/**
	 * 把 params 的每个键按值的类型放入 intent：布尔、字符串、整数、长整数、小数原样放入，
	 * JSON对象/数组放入其JSON文本，null 不放。
	 */
	public static void putIntentExtra(JSONObject params, Intent intent) {
		if (params == null || intent == null) {
			return;
		}
		Iterator<String> it = params.keys();
		while (it.hasNext()) {
			String key = it.next();
			Object value = params.opt(key);
			// Skips both Java null and JSONObject.NULL, which JSONObject uses for a JSON null.
			if (value == null || value == JSONObject.NULL) {
				continue;
			}
			if (BOOLEAN_KEYS.contains(key) && value instanceof String) {
				// Trimmed, and true/false ignore case: " TRUE " becomes true, while "yes" stays a
				// string extra.
				String s = ((String) value).trim();
				if ("1".equals(s) || "true".equalsIgnoreCase(s)) {
					intent.putExtra(key, true);
					continue;
				} else if ("0".equals(s) || "false".equalsIgnoreCase(s)) {
					intent.putExtra(key, false);
					continue;
				}
			}
			if (value instanceof Boolean) {
				intent.putExtra(key, (Boolean) value);
			} else if (value instanceof String) {
				intent.putExtra(key, (String) value);
			} else if (value instanceof Integer) {
				intent.putExtra(key, (Integer) value);
			} else if (value instanceof Long) {
				intent.putExtra(key, (Long) value);
			} else if (value instanceof Double) {
				intent.putExtra(key, (Double) value);
			} else {
				// JSON对象/数组等放入其JSON文本
				intent.putExtra(key, value.toString());
			}
		}
	}
}
