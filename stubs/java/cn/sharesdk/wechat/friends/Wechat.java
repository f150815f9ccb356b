/*
 * Stand-in for ShareSDK (MobTech) cn.sharesdk.wechat.friends.Wechat: only the platform name the app passes to
 * ShareSDK.getPlatform.
 */
package cn.sharesdk.wechat.friends;

/**
 * 微信好友
 */
public class Wechat {
	public static final String NAME = "Wechat";
}
