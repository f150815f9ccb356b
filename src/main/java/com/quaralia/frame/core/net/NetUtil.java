/*
 * Sends a JSON string as a fixed-length UTF-8 POST body and returns the response text from
 * HttpUtil.readResponse, or null on any exception or non-2xx status.
 */
package com.quaralia.frame.core.net;

import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * 接口请求：POST JSON
 */
public class NetUtil {

	/**
	 * 以JSON为请求体POST到url
	 *
	 * @return 响应文本；网络错误或非2xx状态返回null
	 */
	public static String httpPost(String url, String body) {
		HttpURLConnection conn = null;
		try {
			// A null body is sent as an empty request with a Content-Length of zero.
			byte[] data = (body == null ? "" : body).getBytes("UTF-8");
			conn = HttpUtil.open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setFixedLengthStreamingMode(data.length);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conn.setRequestProperty("Accept", "application/json");
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			return HttpUtil.readResponse(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
