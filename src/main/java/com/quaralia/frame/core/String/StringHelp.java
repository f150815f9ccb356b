/*
 * Extracts elements from XML-like text with regular expressions rather than a parser, and strips
 * non-digits from strings. findElement backs the two plain getters, and getXMLInFilterCData builds
 * on getXMLAtt, so all three see only the first matching element.
 */
package com.quaralia.frame.core.String;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串/XML文本处理
 */
public class StringHelp {

	/**
	 * The tag is quoted so that characters such as '.' match literally, and attributes are allowed
	 * only after whitespace, so <ab> is never taken for tag a. The lazy body with DOTALL stops at
	 * the first closing tag, even across lines. In <a><a>x</a></a> the body is therefore <a>x, and
	 * a self-closing <a/> does not match.
	 */
	private static Matcher findElement(String xml, String tag) {
		if (xml == null || tag == null || tag.length() == 0) {
			return null;
		}
		Pattern p = Pattern.compile("<" + Pattern.quote(tag) + "(\\s[^>]*)?>(.*?)</" + Pattern.quote(tag) + "\\s*>",
				Pattern.DOTALL);
		Matcher m = p.matcher(xml);
		return m.find() ? m : null;
	}

	/**
	 * 取第一个tag节点的内容(不含节点本身，去掉首尾空白)，不存在时返回""
	 */
	public static String getXMLAtt(String xml, String tag) {
		Matcher m = findElement(xml, tag);
		return m == null ? "" : m.group(2).trim();
	}

	/**
	 * 取第一个tag节点(含节点本身的开始和结束标签)，不存在时返回""
	 */
	public static String getAttOut(String xml, String tag) {
		Matcher m = findElement(xml, tag);
		return m == null ? "" : m.group();
	}

	/**
	 * 取tag节点的文本：CDATA段取其原文，其余部分还原XML转义字符；不存在时返回""
	 */
	public static String getXMLInFilterCData(String xml, String tag) {
		// Walks the body, unescaping the text between CDATA sections and copying the inside of
		// each section unchanged. An unterminated section copies the rest of the body raw. 9 and 3
		// are the lengths of the opening and closing markers. Example: a &amp; <![CDATA[<b>]]> c
		// gives a & <b> c.
		String content = getXMLAtt(xml, tag);
		StringBuilder sb = new StringBuilder();
		int pos = 0;
		while (pos < content.length()) {
			int start = content.indexOf("<![CDATA[", pos);
			if (start < 0) {
				sb.append(unescape(content.substring(pos)));
				break;
			}
			int end = content.indexOf("]]>", start + 9);
			if (end < 0) {
				sb.append(unescape(content.substring(pos, start))).append(content.substring(start + 9));
				break;
			}
			sb.append(unescape(content.substring(pos, start))).append(content, start + 9, end);
			pos = end + 3;
		}
		return sb.toString().trim();
	}

	/**
	 * 只保留数字，如"0518-8555 1234"得到"051885551234"
	 */
	public static String getNumberOnly(String s) {
		if (s == null) {
			return "";
		}
		return s.replaceAll("[^0-9]", "");
	}

	/**
	 * &amp; is replaced last, so &amp;lt; becomes the literal text &lt; instead of being unescaped
	 * twice into <.
	 */
	private static String unescape(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
				.replace("&amp;", "&");
	}
}
