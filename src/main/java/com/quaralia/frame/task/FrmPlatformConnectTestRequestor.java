/*
 * execute turns the configured address into one GET request with ten-second connect and read
 * timeouts and caching off, and maps the outcome to one of two strings. Any exception is logged
 * and counts as a failure, and the connection is disconnected in finally.
 */
package com.quaralia.frame.task;

import com.quaralia.frame.core.task.BaseRequestor;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 测试移动政务平台地址能否连通：请求 &lt;地址&gt;/services/MobileOaManageNew?wsdl，
 * HTTP 200 返回"Success"，否则返回"Fail"
 */
public class FrmPlatformConnectTestRequestor extends BaseRequestor {

	private static final String SUCCESS = "Success";
	private static final String FAIL = "Fail";

	/**
	 * 平台地址
	 */
	public String testUrl;

	@Override
	public Object execute() {
		if (testUrl == null || testUrl.trim().length() == 0) {
			return FAIL;
		}
		String address = testUrl.trim();
		// Strips every trailing slash so the service path is joined with exactly one; an address
		// ending in "oa//" ends up as "oa/services/...".
		while (address.endsWith("/")) {
			address = address.substring(0, address.length() - 1);
		}
		HttpURLConnection conn = null;
		try {
			URL url = new URL(address + "/services/MobileOaManageNew?wsdl");
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setUseCaches(false);
			int code = conn.getResponseCode();
			return code == HttpURLConnection.HTTP_OK ? SUCCESS : FAIL;
		} catch (Exception e) {
			e.printStackTrace();
			return FAIL;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
