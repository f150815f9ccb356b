/*
 * Builds a SOAP 1.1 request from the parameters gathered by addProperty, posts it through
 * HttpUtil, and pulls the text of the first return element, in any namespace, from the reply. The
 * parameter list is never cleared, so one instance can be started again with the same parameters.
 */
package com.quaralia.frame.core.net;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * WebService(SOAP 1.1)调用：new WebServiceUtilDAL(地址, 方法名, 命名空间)，
 * addProperty添加参数，start()发起调用并返回结果(返回值元素中的XML文本)
 */
public class WebServiceUtilDAL {

	private String url;
	private String method;
	private String namespace;
	/**
	 * Name and value pairs kept in insertion order; they are written in this order, and a repeated
	 * name is sent as repeated elements.
	 */
	private List<String[]> properties = new ArrayList<String[]>();

	public WebServiceUtilDAL(String url, String method, String namespace) {
		this.url = url;
		this.method = method;
		this.namespace = namespace;
	}

	public void addProperty(String name, String value) {
		properties.add(new String[] { name, value });
	}

	/**
	 * 发起调用
	 *
	 * @return 返回值元素(return)的文本内容；没有该元素时为整个响应；网络错误或SOAP Fault返回null
	 */
	public String start() {
		HttpURLConnection conn = null;
		try {
			byte[] data = buildEnvelope().getBytes("UTF-8");
			conn = HttpUtil.open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setFixedLengthStreamingMode(data.length);
			conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			conn.setRequestProperty("SOAPAction", "\"urn:" + method + "\"");
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			String response = HttpUtil.readResponse(conn);
			if (response == null) {
				return null;
			}
			return getReturnValue(response);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private String buildEnvelope() {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns=\"")
				.append(escape(namespace)).append("\">");
		sb.append("<soapenv:Header/><soapenv:Body>");
		sb.append("<ns:").append(method).append(">");
		for (String[] p : properties) {
			// Parameter values are escaped, but parameter and method names are inserted as given,
			// so they must already be valid XML names.
			sb.append("<ns:").append(p[0]).append(">").append(escape(p[1])).append("</ns:").append(p[0]).append(">");
		}
		sb.append("</ns:").append(method).append(">");
		sb.append("</soapenv:Body></soapenv:Envelope>");
		return sb.toString();
	}

	private static String getReturnValue(String response) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			try {
				// Rejecting DOCTYPE declarations keeps the parser from processing document type
				// definitions in the response; a parser without this feature throws, and that is
				// ignored.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (Exception e) {
				// 部分解析器不支持该特性
			}
			Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(response)));
			// The wildcard namespace matches a return element from any namespace, and only the
			// first match is used.
			NodeList returns = doc.getElementsByTagNameNS("*", "return");
			if (returns.getLength() > 0) {
				return returns.item(0).getTextContent();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when parsing fails or no return element exists, so the raw response text comes
		// back.
		return response;
	}

	private static String escape(String s) {
		if (s == null) {
			return "";
		}
		// Ampersand is replaced first so the entities added afterwards are not escaped twice.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
