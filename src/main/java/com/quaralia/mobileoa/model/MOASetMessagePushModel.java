/*
 * Holds the four on/off switches of the message push settings as public booleans with matching
 * getters and setters; the empty constructor leaves Java's defaults, so a new instance starts with
 * every switch false.
 */
package com.quaralia.mobileoa.model;

/**
 * 参数设置：消息推送
 */
public class MOASetMessagePushModel {
	public boolean soundEnable;
	public boolean notifyEnable;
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

	public boolean isNotifyEnable() {
		return notifyEnable;
	}

	public void setNotifyEnable(boolean notifyEnable) {
		this.notifyEnable = notifyEnable;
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
