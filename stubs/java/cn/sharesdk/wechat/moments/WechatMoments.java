/*
 * Stand-in for ShareSDK (MobTech) cn.sharesdk.wechat.moments.WechatMoments: only the platform name the app passes to
 * ShareSDK.getPlatform.
 */
package cn.sharesdk.wechat.moments;

/**
 * 微信朋友圈
 */
public class WechatMoments {
	public static final String NAME = "WechatMoments";
}
