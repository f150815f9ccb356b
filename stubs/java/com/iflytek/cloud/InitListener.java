/*
 * Stand-in for the iFlytek MSC speech SDK com.iflytek.cloud.InitListener (the SDK needs an APPID and
 * the iFlytek service and cannot be had). Written from the app's callers.
 */
package com.iflytek.cloud;

/**
 * 识别引擎初始化结果，code 0 为成功
 */
public interface InitListener {
	void onInit(int code);
}
