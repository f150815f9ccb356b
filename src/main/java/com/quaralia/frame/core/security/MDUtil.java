/*
 * Hashes a string with MD5 and returns the hex digest; null input is hashed as an empty string.
 */
package com.quaralia.frame.core.security;

import java.security.MessageDigest;

/**
 * 摘要加密
 */
public class MDUtil {

	/**
	 * 密码加密：UTF-8编码后的MD5，32位小写十六进制
	 */
	public static String authPassword(String password) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest((password == null ? "" : password).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff makes negative bytes print as two hex digits; -1 becomes ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
