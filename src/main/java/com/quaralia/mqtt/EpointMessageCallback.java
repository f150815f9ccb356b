package com.quaralia.mqtt;

/**
 * MQTT消息与连接状态回调(在MQTT客户端线程中调用)
 */
public interface EpointMessageCallback {

	/**
	 * 收到订阅主题的消息(UTF-8文本)
	 */
	void messageArrived(String topic, String message);

	/**
	 * 消息发布成功
	 */
	void messagePublishSuccess(String topic, String message);

	/**
	 * 消息发布失败
	 */
	void messagePublishFailure(String topic, String message);

	/**
	 * 连接断开(之后会自动重连)
	 */
	void connectLost(Throwable cause);

	/**
	 * 连接成功(含重连成功)，此时已订阅推送主题
	 */
	void connectSuccess();
}
