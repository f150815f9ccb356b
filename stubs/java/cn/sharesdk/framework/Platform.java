/*
 * Stand-in for ShareSDK (MobTech) cn.sharesdk.framework.Platform. The real SDK needs app keys and the
 * platform clients; this one sends nothing: share() reports completion to the listener at once.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * 一个分享平台
 */
public class Platform {
	/**
	 * 分享类型：网页
	 */
	public static final int SHARE_WEBPAGE = 4;
	/**
	 * 回调中的动作：分享
	 */
	private static final int ACTION_SHARE = 9;

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * 不发送任何内容，直接向监听器报告完成
	 */
	public void share(ShareParams params) {
		if (listener == null) {
			return;
		}
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("platform", name);
		if (params != null) {
			res.putAll(params.values);
		}
		// Reported before share() returns, unlike ShareSDK, which reports after the platform
		// client answers.
		listener.onComplete(this, ACTION_SHARE, res);
	}

	/**
	 * 分享内容
	 */
	public static class ShareParams {
		final HashMap<String, Object> values = new HashMap<String, Object>();

		public void setText(String text) {
			values.put("text", text);
		}

		public void setTitle(String title) {
			values.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			values.put("titleUrl", titleUrl);
		}

		public void setUrl(String url) {
			values.put("url", url);
		}

		public void setImageUrl(String imageUrl) {
			values.put("imageUrl", imageUrl);
		}

		public void setShareType(int shareType) {
			values.put("shareType", shareType);
		}
	}
}
