/*
 * Stand-in for ShareSDK (MobTech) cn.sharesdk.tencent.qq.QQ: only the platform name the app passes to
 * ShareSDK.getPlatform.
 */
package cn.sharesdk.tencent.qq;

/**
 * QQ
 */
public class QQ {
	public static final String NAME = "QQ";
}
