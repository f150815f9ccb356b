/*
 * Receives MQTT callbacks: each arriving message is printed to standard output with its topic,
 * then handed to the push handling in MOAMessagePushAction; publish results and connection events
 * are ignored.
 */
package com.quaralia.frame.action;

import com.quaralia.mobileoa.action.MOAMessagePushAction;
import com.quaralia.mqtt.EpointMessageCallback;

/**
 * @function 消息接收监听类
 */
public class FrmMqttMessageCallback implements EpointMessageCallback {

	@Override
	public void messageArrived(String topic, String message) {
		System.out.println("来自" + topic + "主题的消息:" + message);
		// 自定义业务处理, 加入推送类业务。
		MOAMessagePushAction.messageArrived(topic, message);
	}

	@Override
	public void messagePublishSuccess(String topic, String message) {

	}

	@Override
	public void messagePublishFailure(String topic, String message) {

	}

	@Override
	public void connectLost(Throwable cause) {

	}

	@Override
	public void connectSuccess() {

	}
}
