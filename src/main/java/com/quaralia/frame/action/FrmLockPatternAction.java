/*
 * Stores one gesture-lock pattern per signed-in user in the config table, under the fixed prefix
 * followed by the user Guid. An empty string means not set, both when a missing value is read and
 * when the pattern is cleared. Setting a null or empty pattern is therefore the same as clearing
 * it. Changing the signed-in user switches which pattern every method sees.
 */
package com.quaralia.frame.action;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.mobileoa.utils.MOABaseInfo;

/**
 * 手势密码：按登录用户分别保存在配置表中
 */
public class FrmLockPatternAction {

	/**
	 * 配置键前缀，后接用户Guid
	 */
	private static final String LockPatternKey = "FrmConfigKeys_LockPattern:";

	private static String getKey() {
		return LockPatternKey + MOABaseInfo.getUserGuid();
	}

	/**
	 * 当前用户是否设置了手势密码
	 */
	public static boolean hasSetLockPattern() {
		return getLockPattern().length() > 0;
	}

	/**
	 * 当前用户的手势密码，未设置时为空串
	 */
	public static String getLockPattern() {
		String pattern = FrmDBService.getConfigValue(getKey());
		return pattern == null ? "" : pattern;
	}

	/**
	 * 保存当前用户的手势密码
	 */
	public static void setLockPattern(char[] pattern) {
		if (pattern == null || pattern.length == 0) {
			cleanLockPattern();
		} else {
			FrmDBService.setConfigValue(getKey(), new String(pattern));
		}
	}

	/**
	 * 清除当前用户的手势密码
	 */
	public static void cleanLockPattern() {
		FrmDBService.setConfigValue(getKey(), "");
	}
}
