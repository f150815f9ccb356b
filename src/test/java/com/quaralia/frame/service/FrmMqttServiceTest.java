/*
 * Tests the push path end to end: an in-process Moquette broker on a free port, the local test
 * server publishing to it through a Paho client, and the app's FrmMqttService subscribed after a
 * login. Before each test the service is started the way the app starts it, then created and run
 * under Robolectric, and setup waits until the broker sees the app's client subscribe to the push
 * topic. Tests trigger server actions such as sending mail or starting a process and check the
 * notifications the app's callback posts, or that logout stops the service and disconnects its
 * client.
 */
package com.quaralia.frame.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import com.google.gson.JsonObject;
import com.quaralia.TestSupport;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.actys.MOAMailDetailActivity;
import com.quaralia.mobileoa.actys.MOATodoListActivity;
import com.quaralia.frame.action.FrmMqttMessageCallback;
import com.quaralia.mqtt.EpointMqttController;
import com.quaralia.stubs.LocalServer;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptDisconnectMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** Pushes over MQTT: an in-process broker, the local server publishing to it, the app subscribed. */
@RunWith(RobolectricTestRunner.class)
public class FrmMqttServiceTest {
	private final Server broker = new Server();
	/**
	 * Filled by the broker's interceptor on broker threads and read by the test thread, so
	 * copy-on-write lists are used; entries are "clientId topicFilter" strings and client ids.
	 */
	private final List<String> subscribed = new CopyOnWriteArrayList<String>(), disconnected = new CopyOnWriteArrayList<String>();
	/**
	 * Counts messages through the wrapping callback that countHandled installs; tests wait on it
	 * to know a message was fully handled even when no notification results.
	 */
	private final AtomicInteger handled = new AtomicInteger();
	private MqttClient publisher;
	private LocalServer server;
	private NotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		int port;
		// Port 0 asks for a free port; the socket closes when the try block ends, so the broker
		// can bind that port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Properties p = new Properties();
		p.setProperty("host", "127.0.0.1");
		p.setProperty("port", String.valueOf(port));
		// The websocket listener is off and anonymous connections are allowed, so neither the app
		// nor the publisher needs credentials; with persistence off, broker state stays in memory.
		p.setProperty("websocket_port", "disabled");
		p.setProperty("allow_anonymous", "true");
		p.setProperty("persistence_enabled", "false");
		// The interceptor records subscriptions and disconnects; this is how setup and the logout
		// test learn what the app's client did.
		broker.startServer(new MemoryConfig(p), Collections.singletonList(new AbstractInterceptHandler() {
			@Override
			public String getID() {
				return "test";
			}

			@Override
			public void onSubscribe(InterceptSubscribeMessage m) {
				subscribed.add(m.getClientID() + " " + m.getTopicFilter());
			}

			@Override
			public void onDisconnect(InterceptDisconnectMessage m) {
				disconnected.add(m.getClientID());
			}

			@Override
			public void onSessionLoopError(Throwable error) {
			}
		}));
		String uri = "tcp://127.0.0.1:" + port;
		server = TestSupport.startServer();
		server.setMqttUri(uri); // the platform login hands the app its broker
		// The publisher is connected before it is handed to the server, so the first publish
		// already has a live connection.
		publisher = new MqttClient(uri, "localserver", new MemoryPersistence());
		publisher.connect();
		// Each payload is published as UTF-8 with QoS 1 and not retained; a checked exception from
		// Paho is rethrown unchecked.
		server.setPublisher((topic, payload) -> {
			try {
				publisher.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 1, false);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The login has to come before the service starts, since the client id checked below
		// begins with the logged-in user's login name.
		TestSupport.loginOA("zhangwei", "111111");
		notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

		// the end of the contact sync starts the service; the system then runs it
		FrmMqttService.startMqttService(RuntimeEnvironment.getApplication());
		// Robolectric records the start request instead of running it, so the recorded intent is
		// passed to buildService, which runs create and startCommand as the system would.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(FrmMqttService.class, started).create().startCommand(0, 1);
		final String id = FrmMqttService.getMqttClientId();
		assertTrue(id, id.startsWith("zhangwei/1001/") && id.endsWith("V6"));
		// The connection is made off the test thread; waiting until the subscription to PUSH_TOPIC
		// is seen ensures that pushes sent afterwards reach the app.
		TestSupport.waitFor(() -> subscribed.contains(id + " " + LocalServer.PUSH_TOPIC));
		assertTrue(FrmMqttService.isConnected());
	}

	@After
	public void tearDown() throws Exception {
		// The app's controller and the publisher are shut down before the server and the broker
		// they connect to.
		EpointMqttController.setNull();
		publisher.disconnect();
		publisher.close();
		server.stop();
		broker.stopServer();
	}

	/**
	 * Sends a mail through the server's Mail_Send_V6 call, which publishes a push, and returns the
	 * new mail's guid; the values are spliced into lenient single-quoted JSON, so they must not
	 * contain a quote.
	 */
	private String mail(String from, String to, String subject) {
		JsonObject p = com.google.gson.JsonParser.parseString(String.format("{UserGuid:'%s',ToUserGuidList:'%s',Subject:'%s'}", from, to, subject))
				.getAsJsonObject();
		return server.call("Mail_Send_V6", p).getAsJsonObject("UserArea").get("MailGuid").getAsString();
	}

	/** Counts the messages the app's callback has finished with (they arrive one after another). */
	private void countHandled() {
		// Replaces the service's callback with a subclass that runs the normal handling first and
		// counts afterwards, so a count of n means n messages have been fully processed.
		FrmMqttService.getEpointMqttController().setEpointMessageCallback(new FrmMqttMessageCallback() {
			@Override
			public void messageArrived(String topic, String message) {
				super.messageArrived(topic, message);
				handled.incrementAndGet();
			}
		});
	}

	private void waitHandled(final int n) {
		TestSupport.waitFor(() -> handled.get() >= n);
	}

	/**
	 * Waits until exactly count notifications have been posted, then returns the newest one.
	 */
	private Notification waitForNotification(final int count) {
		TestSupport.waitFor(() -> shadowOf(notifications).size() == count);
		List<Notification> all = shadowOf(notifications).getAllNotifications();
		return all.get(all.size() - 1);
	}

	@Test
	public void aMailOrToDoForTheUserBecomesANotificationThatOpensIt() {
		String guid = mail("u-lina", "u-zhangwei", "周报");
		Notification n = waitForNotification(1);
		assertEquals("新邮件", shadowOf(n).getContentTitle().toString());
		assertEquals("李娜：周报", shadowOf(n).getContentText().toString());
		// With default settings the notification uses DEFAULT_ALL, that is sound, vibration and
		// lights.
		assertEquals(Notification.DEFAULT_ALL, n.defaults);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MOAMailDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(guid, open.getStringExtra("MAILGUID"));

		// sound off: the next one only vibrates
		FrmDBService.setConfigValue("MOAConfigKeys_MESSAGEPUSH_SET_SOUND", "1");
		// Starting a process for this user makes the server push a to-do message.
		server.call("Handle_StartProcess_V6", com.google.gson.JsonParser.parseString("{UserGuid:'u-zhangwei',ProcessGuid:'proc-sp'}").getAsJsonObject());
		n = waitForNotification(2);
		assertEquals("待办事宜", shadowOf(n).getContentTitle().toString());
		assertTrue(shadowOf(n).getContentText().toString().startsWith("您有一条新的待办事宜：请假审批"));
		// With sound turned off by the setting, the defaults drop to vibration only.
		assertEquals(Notification.DEFAULT_VIBRATE, n.defaults);
		assertEquals(MOATodoListActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void noNotificationForAnotherUserOrWithNotificationsOff() {
		// The counter is needed because these messages leave no notification to wait for.
		countHandled();
		mail("u-zhangwei", "u-lina", "给李娜的通知");
		waitHandled(1);
		// A mail addressed to another user still reaches the app's callback but posts nothing.
		assertEquals(0, shadowOf(notifications).size());
		// The value "1" under this key turns notifications off, and "0" below turns them back on.
		FrmDBService.setConfigValue("MOAConfigKeys_MESSAGEPUSH_SET_NOTIFY", "1");
		mail("u-lina", "u-zhangwei", "关闭通知时的邮件");
		waitHandled(2);
		assertEquals(0, shadowOf(notifications).size());
		FrmDBService.setConfigValue("MOAConfigKeys_MESSAGEPUSH_SET_NOTIFY", "0");
		mail("u-lina", "u-zhangwei", "打开通知后的邮件");
		waitHandled(3);
		// Only the mail sent after notifications were turned back on gives a notification, so the
		// count is 1.
		assertEquals("李娜：打开通知后的邮件", shadowOf(waitForNotification(1)).getContentText().toString());
	}

	@Test
	public void logOutStopsTheServiceAndItsConnection() {
		final String id = FrmMqttService.getMqttClientId();
		MOABaseActivity screen = Robolectric.buildActivity(MOABaseActivity.class).setup().get();
		// quitUserPage is the logout; the stop shows up in Robolectric's record of stopped
		// services.
		MOACommonAction.quitUserPage(screen);
		assertEquals(FrmMqttService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		// The disconnect reaches the broker asynchronously, so the test waits for the interceptor
		// before checking that no client with this id is still connected.
		TestSupport.waitFor(() -> disconnected.contains(id));
		assertEquals(0, broker.listConnectedClients().stream().filter(c -> c.getClientID().equals(id)).count());
	}
}
