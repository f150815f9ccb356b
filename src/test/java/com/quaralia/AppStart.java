package com.quaralia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.quaralia.jss12345.actys.JSSInitActivity;
import com.quaralia.stubs.LocalServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Properties;

/**
 * The start command (see README): starts the local server and an MQTT broker (moquette, in-process,
 * that the server publishes its pushes to), launches the splash as the launcher does, lets its delay pass, follows the screen it starts, prints that screen's texts and saves a
 * screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		LocalServer server = TestSupport.startServer();
		Server broker = new Server();
		int port;
		// Port 0 lets the OS pick a free port. The socket is closed straight away so the broker
		// can bind the same number.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Properties config = new Properties();
		config.setProperty("host", "127.0.0.1");
		config.setProperty("port", String.valueOf(port));
		// The broker opens only plain TCP, accepts clients without credentials (the publisher
		// below connects with none), and keeps its state in memory.
		config.setProperty("websocket_port", "disabled");
		config.setProperty("allow_anonymous", "true");
		config.setProperty("persistence_enabled", "false");
		broker.startServer(new MemoryConfig(config));
		// The URI must be set before configureApp, which copies it into the app's MOA_MQTT_URI
		// setting. startServer already ran configureApp once, before the broker existed.
		server.setMqttUri("tcp://127.0.0.1:" + port);
		TestSupport.configureApp(server);
		final MqttClient publisher = new MqttClient(server.getMqttUri(), "localserver", new MemoryPersistence());
		publisher.connect();
		// Every push the server makes is published at QoS 1 and not retained. A checked failure is
		// rethrown unchecked so it surfaces in the server call.
		server.setPublisher((topic, payload) -> {
			try {
				publisher.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 1, false);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		try {
			Robolectric.buildActivity(JSSInitActivity.class).setup();
			// idleFor moves the main looper's virtual clock 3 seconds ahead, so the splash's
			// delayed work runs without real waiting.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			Intent next = TestSupport.nextStarted();
			Activity screen = TestSupport.launch(next);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			View decor = screen.getWindow().getDecorView();
			System.out.println("SCREEN: " + screen.getClass().getName());
			System.out.println("TEXTS: " + TestSupport.visibleTexts(decor));
			// The qualifiers fix the screen size: 360 dp at xhdpi's 2 px per dp gives a decor 720
			// px wide.
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			// The path is relative to the working directory, and target must already exist or the
			// stream fails to open.
			File png = new File("target/start-screen.png");
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("SCREENSHOT: " + png.getAbsolutePath());
		} finally {
			publisher.disconnect();
			server.stop();
			broker.stopServer();
		}
	}
}
