/*
 * Stand-in for ShareSDK (MobTech) cn.sharesdk.framework.PlatformActionListener, which needs app keys
 * and the WeChat/QQ/Weibo clients and cannot be had. Written from the app's callers.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * 分享结果回调
 */
public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable throwable);

	void onCancel(Platform platform, int action);
}
