/*
 * Turns a dictation result string into plain text by joining the first candidate word of each
 * segment, in order.
 */
package com.quaralia.frame.action.ifly;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 讯飞语音听写结果解析
 */
public class JsonParser {

	/**
	 * 把听写结果 {"ws":[{"cw":[{"w":"词"}]}]} 拼成文字；每个 ws 取第一个候选词
	 * 
	 * @param json
	 *            识别结果
	 * @return 文字，解析不了时返回空串
	 */
	public static String parseIatResult(String json) {
		// Segments or candidates of the wrong type are skipped by the opt lookups instead of
		// failing, and a missing "w" appends "". Only a top-level parse error reaches the catch,
		// which leaves the result empty. Example:
		// {"ws":[{"cw":[{"w":"a"},{"w":"b"}]},{"cw":[{"w":"c"}]}]} gives "ac".
		StringBuffer ret = new StringBuffer();
		if (json == null || json.length() == 0) {
			return "";
		}
		try {
			JSONTokener tokener = new JSONTokener(json);
			JSONObject joResult = new JSONObject(tokener);
			JSONArray words = joResult.optJSONArray("ws");
			if (words == null) {
				return "";
			}
			for (int i = 0; i < words.length(); i++) {
				JSONObject word = words.optJSONObject(i);
				if (word == null) {
					continue;
				}
				JSONArray items = word.optJSONArray("cw");
				if (items == null || items.length() == 0) {
					continue;
				}
				// 候选词按置信度排列，取第一个
				JSONObject obj = items.optJSONObject(0);
				if (obj != null) {
					ret.append(obj.optString("w"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret.toString();
	}
}
