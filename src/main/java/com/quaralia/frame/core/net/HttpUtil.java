/*
 * Builds HttpURLConnections with shared timeouts and caching off. It reads 2xx response bodies as
 * text in the charset the response declares, and sends GET requests or multipart uploads. Other
 * classes in the package reuse open and readResponse.
 */
package com.quaralia.frame.core.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * HTTP请求：GET文本与multipart文件上传
 */
public class HttpUtil {

	/**
	 * Connect and read timeout, in milliseconds, for every connection that open creates.
	 */
	static final int TIMEOUT = 15000;

	/**
	 * GET请求，返回响应文本；失败(含非2xx状态)返回null
	 */
	public static String get(String url) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			conn.setRequestMethod("GET");
			return readResponse(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * multipart/form-data上传：params为表单字段，files为文件(字段名file、file1...)
	 *
	 * @return 响应文本
	 * @throws IOException 网络错误或非2xx状态
	 */
	public static String post(String url, Map<String, String> params, List<File> files) throws IOException {
		// A random UUID without dashes makes the boundary unlikely to appear inside field values
		// or file bytes.
		String boundary = "----EpointBoundary" + UUID.randomUUID().toString().replace("-", "");
		// 先生成各段的头部，算出总长度后按固定长度发送(不用分块传输，兼容性更好)
		ByteArrayOutputStream fields = new ByteArrayOutputStream();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				fields.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
						+ (entry.getValue() == null ? "" : entry.getValue()) + "\r\n").getBytes("UTF-8"));
			}
		}
		List<byte[]> fileHeads = new ArrayList<byte[]>();
		// length collects the exact byte count of the body, because fixed-length streaming needs
		// it to match what is written.
		long length = fields.size();
		if (files != null) {
			for (int i = 0; i < files.size(); i++) {
				// The first file is sent under the field name file, then file1, file2 and so on;
				// quotes are stripped from file names so they cannot close the filename attribute.
				byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file" + (i == 0 ? "" : String.valueOf(i))
						+ "\"; filename=\"" + files.get(i).getName().replace("\"", "") + "\"\r\n"
						+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8");
				fileHeads.add(head);
				// Each file part counts its header, the file length and the two-byte CRLF written
				// after the file data.
				length += head.length + files.get(i).length() + 2;
			}
		}
		byte[] end = ("--" + boundary + "--\r\n").getBytes("UTF-8");
		length += end.length;

		HttpURLConnection conn = open(url);
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// The bytes written must equal length, so a file whose size changes after it was
			// measured makes the write fail.
			conn.setFixedLengthStreamingMode(length);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			fields.writeTo(out);
			byte[] buf = new byte[8192];
			for (int i = 0; i < fileHeads.size(); i++) {
				out.write(fileHeads.get(i));
				InputStream in = new FileInputStream(files.get(i));
				try {
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
				} finally {
					in.close();
				}
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(end);
			out.close();
			String result = readResponse(conn);
			if (result == null) {
				// readResponse returns null only for a non-2xx status, and that case is raised
				// here as an IOException that carries the code.
				throw new IOException("上传失败，HTTP " + conn.getResponseCode());
			}
			return result;
		} finally {
			conn.disconnect();
		}
	}

	static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setUseCaches(false);
		return conn;
	}

	/**
	 * 读取响应文本(按Content-Type的charset，默认UTF-8)；非2xx返回null
	 */
	static String readResponse(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		// Non-2xx codes return null before any body is read, so callers never see error bodies.
		if (code < 200 || code >= 300) {
			return null;
		}
		String charset = "UTF-8";
		String contentType = conn.getContentType();
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				// Example: a Content-Type of text/html; charset="GBK" yields GBK once the prefix
				// and the quotes are removed.
				if (part.toLowerCase().startsWith("charset=")) {
					charset = part.substring(8).replace("\"", "").trim();
				}
			}
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				bytes.write(buf, 0, len);
			}
			return new String(bytes.toByteArray(), charset);
		} finally {
			in.close();
		}
	}
}
