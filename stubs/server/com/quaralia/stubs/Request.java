/*
 * Part of the stand-in for the app's servers (see LocalServer): one incoming call, with the
 * "paras" of a JSON method, or the query and body of a file request.
 */
package com.quaralia.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class Request {
	public final LocalServer server;
	public final String method, path, host;
	public final Map<String, String> query, headers;
	public final byte[] body;
	/** The JSON method's "paras" (empty for file requests). */
	public JsonObject paras = new JsonObject();

	Request(LocalServer server, String method, String path, String host, Map<String, String> query,
			Map<String, String> headers, byte[] body) {
		this.server = server;
		this.method = method;
		this.path = path;
		this.host = host == null ? "127.0.0.1" : host;
		this.query = query;
		this.headers = headers;
		this.body = body;
	}

	public Data data() {
		return server.data();
	}

	/** http://host as the client addressed this server. */
	public String base() {
		return "http://" + host;
	}

	/** A paras value as text ("" when absent or null); numbers come as their text. */
	public String s(String key) {
		JsonElement e = paras.get(key);
		if (e == null || e.isJsonNull()) return "";
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	public int i(String key, int def) {
		try {
			return Integer.parseInt(s(key).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public JsonArray arr(String key) {
		JsonElement e = paras.get(key);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	/** A query value ("" when absent), matched without regard to case. */
	public String q(String key) {
		for (Map.Entry<String, String> e : query.entrySet()) if (e.getKey().equalsIgnoreCase(key)) return e.getValue();
		return "";
	}

	/** The OA user named by paras.UserGuid, or null. */
	public JsonObject user() {
		return data().user(s("UserGuid"));
	}
}
