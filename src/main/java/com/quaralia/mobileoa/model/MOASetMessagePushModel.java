package com.quaralia.mobileoa.model;

/**
 * 参数设置：消息推送
 */
public class MOASetMessagePushModel {
	public boolean soundEnable;
	public boolean notifhyEnable;
	public boolean vibaEnable;
	public boolean microBackEnable;

	public MOASetMessagePushModel() {

	}

	public boolean isSoundEnable() {
		return soundEnable;
	}

	public void setSoundEnable(boolean soundEnable) {
		this.soundEnable = soundEnable;
	}

	public boolean isNotifhyEnable() {
		return notifhyEnable;
	}

	public void setNotifhyEnable(boolean notifhyEnable) {
		this.notifhyEnable = notifhyEnable;
	}

	public boolean isVibaEnable() {
		return vibaEnable;
	}

	public void setVibaEnable(boolean vibaEnable) {
		this.vibaEnable = vibaEnable;
	}

	public boolean isMicroBackEnable() {
		return microBackEnable;
	}

	public void setMicroBackEnable(boolean microBackEnable) {
		this.microBackEnable = microBackEnable;
	}

}
