/*
 * Stands in for the app's servers (none of which can be reached here): the citizen JSON service
 * ("conveniencewebservice/rest"), the OA JSON interface (.NET "OAWebService" and Java "rest/oa",
 * "rest/phone"), the mobile platform (SOAP checkLoginInfo, mobileconfig files, update) and the OA
 * file endpoints (photos, uploads, downloads). One in-memory data set, seeded from
 * stubs/server/data.json, answers every call.
 *
 * URL layout (base = url()):
 *   <base>/jss/<method>                 JSON service, citizen side (webUserLogin, getWebUserInfo);
 *                                       MOACommonAction.request(paras, method) posts here, so every
 *                                       JSON method is answered on this base too
 *   <base>/jss/pclogin?code=..&username=..   PC login by QR code: {"status":{"url":..}}
 *   <base>/oa/OAWebService/<method>     OA interface (.NET): JSON methods, ReadPhoto_V6, UpdateAttachFile_V6,
 *                                       ReadAttachFile_V6 (downloads with Range), form?MessageItemGuid=..
 *   <base>/java/rest/oa/<method>, <base>/java/rest/phone/<method>, <base>/java/frame/usermanage/ReadUserPicture.jspx
 *   <base>/platform/services/MobileOaManageNew?wsdl   GET: WSDL text; POST: SOAP 1.1 checkLoginInfo, getInterfaceList
 *   <base>/platform/mobileconfig/moduleupdatefile/<appguid>/androidphone.xml, .../icon/<name>, .../app/<name>
 *   <base>/platform/mobileconfig/commonapp/common_apps_android.xml, .../icons/<name>, .../apps/<name>
 *   <base>/platform/mobileconfig/updateclient/<appguid>/update_androidphone.xml, .../android_phone.apk
 *   any "Path" of the data's "pages"      a small HTML page (the web page module, web info links)
 * A JSON method is found by the last path segment, whatever the base.
 *
 * Settings a test (or the start command) writes with FrmDBService.setConfigValue before the app starts:
 *   MOA_PLATFORM_ADDRESS = url()+"/platform"
 *   MOA_Interface_Address = url()+"/oa"          (checkLoginInfo also answers this, from the Host header)
 *   MOAConfigKeys_JAVA_Interface_Address = url()+"/java"
 *   JSS_REQUEST_URL = url()+"/jss"               (the JSON service address read by MOACommonAction.request)
 *   MOA_MQTT_URI = the broker's tcp:// address    (checkLoginInfo writes mqttServer over it: setMqttUri(..))
 *
 * It speaks HTTP/1.1 itself on a ServerSocket (JDK only), one request per connection, because
 * com.sun.net.httpserver rewrites header names ("Content-disposition") and the JDK's
 * HttpURLConnection, which the app uses under Robolectric, looks headers up case-sensitively.
 */
package com.quaralia.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

public class LocalServer {
	/** The MQTT topic MOAMessagePushAction listens on. */
	public static final String PUSH_TOPIC = "EpointAllClientTopic";

	private final String dataPath;
	private Data data;
	private ServerSocket socket;
	private ExecutorService pool;
	private Thread acceptor;
	private final Map<String, Object[]> methods = new HashMap<String, Object[]>();
	private final PlatformHandler platform = new PlatformHandler();
	private final FilesHandler files = new FilesHandler();
	private volatile String mqttUri = "tcp://127.0.0.1:1883";
	private volatile String latestVersion;
	private volatile BiConsumer<String, String> publisher;

	public LocalServer() {
		this("stubs/server/data.json");
	}

	/** dataPath: relative to the working directory, or absolute. */
	public LocalServer(String dataPath) {
		this.dataPath = dataPath;
	}

	/** Starts the server on 127.0.0.1 and a free port; returns this. */
	public LocalServer start() {
		return start(0);
	}

	/** Starts the server on 127.0.0.1 and the given port (0 = a free one); returns this. */
	public LocalServer start(int port) {
		try {
			data = Data.load(dataPath);
			for (Handler h : new Handler[] { new LoginHandler(), new TodoHandler(), new MailHandler(),
					new ScheduleHandler(), new ContactsHandler(), new NetdiskHandler(), new FavoriteHandler(),
					new WebInfoHandler(), new PersonalHandler(), new AlertHandler(), new SettingHandler() }) {
				for (Method m : h.getClass().getDeclaredMethods()) {
					if (m.getParameterCount() == 1 && m.getParameterTypes()[0] == Request.class
							&& m.getReturnType() == JsonObject.class && java.lang.reflect.Modifier.isPublic(m.getModifiers())) {
						methods.put(m.getName(), new Object[] { h, m });
					}
				}
			}
			socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
			pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "LocalServer");
				t.setDaemon(true);
				return t;
			});
			acceptor = new Thread(this::acceptLoop, "LocalServer");
			acceptor.setDaemon(true);
			acceptor.start();
			return this;
		} catch (IOException e) {
			throw new IllegalStateException("LocalServer start failed", e);
		}
	}

	/**
	 * The start command: java -cp <test classpath> com.quaralia.stubs.LocalServer [port] [data file].
	 * Runs until killed, prints its address, the settings to give the app, and each push.
	 */
	public static void main(String[] args) throws InterruptedException {
		LocalServer s = new LocalServer(args.length > 1 ? args[1] : "stubs/server/data.json").start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		s.setPublisher((topic, payload) -> System.out.println("push " + topic + " " + payload));
		String u = s.url();
		System.out.println("LocalServer " + u + "\nMOA_PLATFORM_ADDRESS=" + u + "/platform\nMOA_Interface_Address=" + u
				+ "/oa\nMOAConfigKeys_JAVA_Interface_Address=" + u + "/java\nJSS_REQUEST_URL=" + u + "/jss");
		Thread.currentThread().join();
	}

	public String url() {
		return "http://127.0.0.1:" + socket.getLocalPort();
	}

	public void stop() {
		try {
			if (socket != null) socket.close();
		} catch (IOException ignored) {
		}
		if (pool != null) pool.shutdownNow();
		// The port takes no more connections only once the accepting thread has left accept().
		try {
			if (acceptor != null) acceptor.join(5000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The shared data set, for tests to read and add to. */
	public Data data() {
		return data;
	}

	/** The mqttServer that checkLoginInfo answers (default: a broker on this machine's usual port). */
	public void setMqttUri(String uri) {
		mqttUri = uri;
	}

	public String getMqttUri() {
		return mqttUri;
	}

	/** The version the update XML offers (default: the data file's, newer than the app's 1.0). */
	public void setLatestVersion(String version) {
		latestVersion = version;
	}

	public String getLatestVersion() {
		return latestVersion != null ? latestVersion : data.root.getAsJsonObject("update").get("version").getAsString();
	}

	/** Gets (topic, payload) for each push the server makes; null for none. */
	public void setPublisher(BiConsumer<String, String> p) {
		publisher = p;
	}

	/** Sends a push in the XML form MOAMessagePushAction reads (type 1 to-do, 2 mail, 3 mail feedback). */
	void push(String userGuid, String type, String content, String messageGuid) {
		BiConsumer<String, String> p = publisher;
		if (p == null) return;
		String xml = "<PushMessage><UserGuid><![CDATA[" + userGuid + "]]></UserGuid><Type><![CDATA[" + type
				+ "]]></Type><Content><![CDATA[" + content + "]]></Content><MessageGuid><![CDATA[" + messageGuid
				+ "]]></MessageGuid></PushMessage>";
		try {
			p.accept(PUSH_TOPIC, xml);
		} catch (RuntimeException e) {
			System.err.println("LocalServer push failed: " + e);
		}
	}

	/** Answers one JSON method, as posted; public so tests can call it without HTTP. */
	public JsonObject call(String method, JsonObject paras) {
		Request r = new Request(this, "POST", "/jss/" + method, "127.0.0.1:" + socket.getLocalPort(),
				new HashMap<String, String>(), new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER), new byte[0]);
		r.paras = paras;
		return dispatch(method, r);
	}

	JsonObject dispatch(String method, Request r) {
		Object[] hm = methods.get(method);
		if (hm == null) return Handler.error("unknown method");
		try {
			synchronized (data) {
				return (JsonObject) ((Method) hm[1]).invoke(hm[0], r);
			}
		} catch (Exception e) {
			Throwable c = e.getCause() != null ? e.getCause() : e;
			c.printStackTrace();
			return Handler.error("服务器内部错误: " + c);
		}
	}

	// ---------------------------------------------------------------- HTTP

	private void acceptLoop() {
		while (!socket.isClosed()) {
			try {
				final Socket s = socket.accept();
				pool.execute(() -> serve(s));
			} catch (IOException e) {
				return;
			} catch (java.util.concurrent.RejectedExecutionException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		try (Socket sock = s) {
			sock.setSoTimeout(30000);
			InputStream in = new BufferedInputStream(sock.getInputStream());
			OutputStream out = sock.getOutputStream();
			String line = readLine(in);
			if (line == null || line.isEmpty()) return;
			String[] rl = line.split(" ");
			Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
			for (String h; (h = readLine(in)) != null && !h.isEmpty();) {
				int c = h.indexOf(':');
				if (c > 0) headers.put(h.substring(0, c).trim(), h.substring(c + 1).trim());
			}
			if ("100-continue".equalsIgnoreCase(headers.get("Expect"))) {
				out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
			}
			byte[] body = readBody(in, headers);
			String target = rl.length > 1 ? rl[1] : "/";
			int q = target.indexOf('?');
			String path = q < 0 ? target : target.substring(0, q);
			Map<String, String> query = parseQuery(q < 0 ? "" : target.substring(q + 1));
			Request r = new Request(this, rl[0].toUpperCase(Locale.ROOT), path, headers.get("Host"), query, headers, body);
			Response resp;
			try {
				resp = route(r);
			} catch (Exception e) {
				e.printStackTrace();
				resp = Response.json(Handler.error("服务器内部错误: " + e));
			}
			write(out, r, resp);
		} catch (IOException ignored) {
			// the client went away (a download probe reads the headers only)
		}
	}

	private Response route(Request r) {
		String path = r.path.replaceAll("/{2,}", "/");
		String last = path.substring(path.lastIndexOf('/') + 1);
		if (path.startsWith("/platform/")) return platform.handle(this, r, path.substring("/platform".length()));
		if (path.startsWith("/jss/pclogin")) return Response.json(LoginHandler.pcLogin(r));
		synchronized (data) {
			JsonObject page = data.find("pages", "Path", path);
			if (page != null) return Response.bytes(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
					+ PlatformHandler.esc(Data.s(page, "Title")) + "</title></head><body><h3>" + PlatformHandler.esc(Data.s(page, "Title"))
					+ "</h3>" + Data.s(page, "Body") + "</body></html>").getBytes(StandardCharsets.UTF_8));
		}
		Response f = files.handle(this, r, last);
		if (f != null) return f;
		if (!"POST".equals(r.method)) return Response.text(404, "not found: " + path);
		try {
			String text = new String(r.body, StandardCharsets.UTF_8).trim();
			JsonObject req = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
			r.paras = req.has("paras") && req.get("paras").isJsonObject() ? req.getAsJsonObject("paras") : new JsonObject();
		} catch (RuntimeException e) {
			return Response.json(Handler.error("请求格式错误"));
		}
		return Response.json(dispatch(last, r));
	}

	private static void write(OutputStream out, Request r, Response resp) throws IOException {
		StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(resp.code).append(' ').append(reason(resp.code)).append("\r\n");
		resp.headers.put("Content-Length", String.valueOf(resp.body.length));
		// Unlike an HTTP/1.1 server, which keeps connections open by default, this one answers one
		// request per connection, so every answer says Connection: close and the client opens a
		// new connection for the next request.
		resp.headers.put("Connection", "close");
		for (Map.Entry<String, String> e : resp.headers.entrySet()) sb.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
		sb.append("\r\n");
		out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
		if (!"HEAD".equals(r.method)) out.write(resp.body);
		out.flush();
	}

	private static String reason(int code) {
		switch (code) {
		case 200: return "OK";
		case 206: return "Partial Content";
		case 400: return "Bad Request";
		case 404: return "Not Found";
		case 416: return "Range Not Satisfiable";
		// Any status not listed here gets the reason phrase "Status"; HTTP clients go by the
		// number, not the phrase.
		default: return "Status";
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') if (c != '\r') b.write(c);
		if (c == -1 && b.size() == 0) return null;
		return new String(b.toByteArray(), StandardCharsets.UTF_8);
	}

	private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Chunk extensions after ";" and any trailer lines after the last chunk are read and
		// dropped, not kept as headers.
		if ("chunked".equalsIgnoreCase(headers.get("Transfer-Encoding"))) {
			for (String l; (l = readLine(in)) != null;) {
				int n = Integer.parseInt(l.split(";")[0].trim(), 16);
				if (n == 0) {
					while ((l = readLine(in)) != null && !l.isEmpty()) ;
					break;
				}
				copy(in, b, n);
				readLine(in);
			}
		} else if (headers.containsKey("Content-Length")) {
			copy(in, b, Long.parseLong(headers.get("Content-Length")));
		}
		return b.toByteArray();
	}

	private static void copy(InputStream in, ByteArrayOutputStream b, long n) throws IOException {
		byte[] buf = new byte[8192];
		while (n > 0) {
			int k = in.read(buf, 0, (int) Math.min(buf.length, n));
			if (k < 0) throw new IOException("short body");
			b.write(buf, 0, k);
			n -= k;
		}
	}

	static Map<String, String> parseQuery(String q) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (String kv : q.split("&")) {
			if (kv.isEmpty()) continue;
			int e = kv.indexOf('=');
			try {
				String k = URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), "UTF-8");
				m.put(k, e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
			} catch (Exception ex) {
				m.put(e < 0 ? kv : kv.substring(0, e), e < 0 ? "" : kv.substring(e + 1));
			}
		}
		return m;
	}

	/** One HTTP answer. */
	static class Response {
		int code = 200;
		byte[] body = new byte[0];
		final Map<String, String> headers = new LinkedHashMap<String, String>();

		static Response bytes(int code, String type, byte[] body) {
			Response r = new Response();
			r.code = code;
			r.body = body;
			r.headers.put("Content-Type", type);
			return r;
		}

		static Response text(int code, String text) {
			return bytes(code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}

		static Response xml(String xml) {
			return bytes(200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
		}

		static Response json(JsonObject o) {
			return bytes(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
		}
	}
}
