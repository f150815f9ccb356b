/*
 * Stand-in for ShareSDK (MobTech) cn.sharesdk.framework.ShareSDK, which needs app keys and cannot be
 * had. Knows the four platforms the app names; their share() sends nothing.
 */
package cn.sharesdk.framework;

import java.util.Arrays;
import java.util.List;

public class ShareSDK {
	private static final List<String> PLATFORMS = Arrays.asList("SinaWeibo", "QQ", "Wechat", "WechatMoments");

	/**
	 * 按名称取平台，未知名称返回 null
	 */
	public static Platform getPlatform(String name) {
		if (name == null || !PLATFORMS.contains(name)) {
			return null;
		}
		return new Platform(name);
	}
}
