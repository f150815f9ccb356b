/*
 * Static wrapper that forwards the URL and body to the shared NetUtil.httpPost.
 */
package com.quaralia.mobileoa.utils;

import com.quaralia.frame.core.net.NetUtil;

/**
 * 移动OA请求：POST请求体到指定地址
 */
public class NetUtils {

	/**
	 * @return 响应文本；失败返回null
	 */
	public static String httpPost(String url, String body) {
		return NetUtil.httpPost(url, body);
	}
}
