/*
 * A closed flag ties the threads together: Paho callbacks, the reconnect timer and disconnectAsy
 * all check it. Nothing clears it, so each controller is single-use and getInstance builds a new
 * one. Connecting runs start, then connect, then a subscribe issued from the connect success
 * listener, and only a successful subscribe reports connectSuccess. A failed connect or a lost
 * connection schedules the next connect on the timer. Closing cancels the timer and disconnects on
 * a separate thread, and a connect that succeeds after closing closes the client itself.
 */
package com.quaralia.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.Timer;
import java.util.TimerTask;

/**
 * MQTT客户端控制器(单例，基于Paho)：getInstance(服务器地址, 客户端ID)创建时即连接，
 * 连接成功后订阅推送主题EpointAllClientTopic；断开后每隔RECONNECT_DELAY自动重连，
 * 直到调用disconnectAsy/setNull。消息与状态交给setEpointMessageCallback设置的回调。
 */
public class EpointMqttController {

	private static final String TOPIC = "EpointAllClientTopic";
	private static final long RECONNECT_DELAY = 10000;

	private static EpointMqttController instance;

	private final String serverURI;
	private final String clientId;
	private MqttAsyncClient client;
	private volatile EpointMessageCallback callback;
	private volatile boolean closed;
	private Timer timer;

	private EpointMqttController(String serverURI, String clientId) {
		this.serverURI = serverURI == null ? "" : serverURI;
		this.clientId = clientId == null ? "" : clientId;
	}

	/**
	 * 取控制器；没有实例或地址、客户端ID变化时新建并开始连接(地址或ID为空时不连接)
	 */
	public static synchronized EpointMqttController getInstance(String serverURI, String clientId) {
		String uri = serverURI == null ? "" : serverURI;
		String id = clientId == null ? "" : clientId;
		// disconnectAsy also empties instance, so a changed address or ID falls through to
		// creating a new controller.
		if (instance != null && (!instance.serverURI.equals(uri) || !instance.clientId.equals(id))) {
			instance.disconnectAsy();
		}
		if (instance == null) {
			instance = new EpointMqttController(uri, id);
			// With an empty address or ID, start returns early, leaving an instance that has no
			// client and never connects.
			instance.start();
		}
		return instance;
	}

	/**
	 * 断开并清除当前实例(如切换用户时)
	 */
	public static synchronized void setNull() {
		if (instance != null) {
			instance.disconnectAsy();
		}
		instance = null;
	}

	public void setEpointMessageCallback(EpointMessageCallback callback) {
		this.callback = callback;
	}

	public String getServerURI() {
		return serverURI;
	}

	public String getClientId() {
		return clientId;
	}

	public boolean isConnected() {
		MqttAsyncClient c = client;
		return c != null && c.isConnected();
	}

	/**
	 * 异步断开连接并停止重连；如果是当前实例，之后getInstance会新建实例
	 */
	public void disconnectAsy() {
		synchronized (EpointMqttController.class) {
			// Clears the static slot only if this is still current, so closing a retired
			// controller keeps its replacement.
			if (instance == this) {
				instance = null;
			}
		}
		synchronized (this) {
			if (closed) {
				return;
			}
			closed = true;
			if (timer != null) {
				timer.cancel();
			}
		}
		if (client != null) {
			// closeClient may wait up to 5 seconds, so it runs on its own thread instead of
			// blocking the caller.
			new Thread("MqttDisconnect") {

				@Override
				public void run() {
					closeClient();
				}
			}.start();
		}
	}

	private synchronized void start() {
		if (serverURI.length() == 0 || clientId.length() == 0) {
			return;
		}
		try {
			client = new MqttAsyncClient(serverURI, clientId, new MemoryPersistence());
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		client.setCallback(new MqttCallback() {

			@Override
			public void connectionLost(Throwable cause) {
				if (closed) {
					return;
				}
				// Copied to a local so a concurrent change cannot swap it between the null check
				// and the call.
				EpointMessageCallback cb = callback;
				if (cb != null) {
					cb.connectLost(cause);
				}
				scheduleConnect();
			}

			@Override
			public void messageArrived(String topic, MqttMessage message) throws Exception {
				EpointMessageCallback cb = callback;
				if (cb != null && !closed) {
					cb.messageArrived(topic, new String(message.getPayload(), "UTF-8"));
				}
			}

			@Override
			public void deliveryComplete(IMqttDeliveryToken token) {
				// 本客户端只订阅，不发布消息
			}
		});
		timer = new Timer("MqttReconnect", true);
		connect();
	}

	private void connect() {
		if (closed) {
			return;
		}
		MqttConnectOptions options = new MqttConnectOptions();
		// Clean session off asks the broker to keep the subscription and QoS 1 messages for this
		// client ID across reconnects.
		options.setCleanSession(false);
		options.setConnectionTimeout(15);
		options.setKeepAliveInterval(30);
		try {
			client.connect(options, null, new IMqttActionListener() {

				@Override
				public void onSuccess(IMqttToken token) {
					if (closed) {
						closeClient();
						return;
					}
					try {
						// 订阅完成后才算连接成功
						client.subscribe(TOPIC, 1, null, new IMqttActionListener() {

							@Override
							public void onSuccess(IMqttToken token) {
								EpointMessageCallback cb = callback;
								if (cb != null) {
									cb.connectSuccess();
								}
							}

							@Override
							public void onFailure(IMqttToken token, Throwable e) {
								// A failed subscribe is only logged: the connection stays up,
								// connectSuccess is not sent and nothing retries.
								e.printStackTrace();
							}
						});
					} catch (MqttException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(IMqttToken token, Throwable e) {
					scheduleConnect();
				}
			});
		} catch (MqttException e) {
			e.printStackTrace();
			scheduleConnect();
		}
	}

	/**
	 * Locked like disconnectAsy's block, so once the timer is cancelled closed is already true and
	 * schedule, which throws on a cancelled Timer, is not reached.
	 */
	private synchronized void scheduleConnect() {
		if (closed) {
			return;
		}
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				connect();
			}
		}, RECONNECT_DELAY);
	}

	private void closeClient() {
		try {
			if (client.isConnected()) {
				client.disconnect().waitForCompletion(5000);
			}
		} catch (MqttException e) {
			e.printStackTrace();
		}
		try {
			client.close();
		} catch (MqttException e) {
			// 连接尚在进行时无法关闭，连接完成后由onSuccess关闭
		}
	}
}
