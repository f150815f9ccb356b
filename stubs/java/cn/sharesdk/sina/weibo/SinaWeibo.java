/*
 * Stand-in for ShareSDK (MobTech) cn.sharesdk.sina.weibo.SinaWeibo: only the platform name the app passes to
 * ShareSDK.getPlatform.
 */
package cn.sharesdk.sina.weibo;

/**
 * 新浪微博
 */
public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
