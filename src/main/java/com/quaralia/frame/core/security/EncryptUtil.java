/*
 * Builds a time-stamped access token whose last segment is an MDUtil MD5 digest over the id, the
 * timestamp and the key.
 */
package com.quaralia.frame.core.security;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 接口访问令牌
 */
public class EncryptUtil {

	/**
	 * 生成令牌：tokenId_时间戳_签名，签名为MDUtil.authPassword(tokenId + 时间戳 + tokenKey)，
	 * 时间戳格式yyyyMMddHHmmss，持有同一密钥的服务端可据此校验
	 */
	public static String getToken(String tokenId, String tokenKey) {
		// The timestamp comes from the device clock at second precision.
		String timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
		return tokenId + "_" + timestamp + "_" + MDUtil.authPassword(tokenId + timestamp + tokenKey);
	}
}
