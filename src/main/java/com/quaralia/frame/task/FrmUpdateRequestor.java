/*
 * Fetches the update descriptor over HTTP from the address FrmUpdateAction gives and turns it into
 * an FrmUpdateModel. execute() makes the request and passes any non-empty reply to parse().
 * parse() walks the XML with a pull parser and keeps only the text of the version and updateinfo
 * elements.
 */
package com.quaralia.frame.task;

import android.text.TextUtils;
import android.util.Xml;

import com.quaralia.frame.action.FrmUpdateAction;
import com.quaralia.frame.core.net.HttpUtil;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.frame.model.FrmUpdateModel;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * 读取平台上的更新描述文件，形如
 * &lt;UpdateInfo&gt;&lt;version&gt;1.1&lt;/version&gt;&lt;updateinfo&gt;说明&lt;/updateinfo&gt;&lt;/UpdateInfo&gt;，
 * 返回FrmUpdateModel；取不到或没有版本号时返回null
 */
public class FrmUpdateRequestor extends BaseRequestor {

	@Override
	public Object execute() {
		// An empty or null reply skips parsing and returns null, the same result as a reply with
		// no version.
		String xml = HttpUtil.get(FrmUpdateAction.getUpdateUrl());
		if (TextUtils.isEmpty(xml)) {
			return null;
		}
		return parse(xml);
	}

	static FrmUpdateModel parse(String xml) {
		FrmUpdateModel model = new FrmUpdateModel();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml.trim()));
			// tag holds the element opened most recently, and text collects every TEXT event after
			// it. Both are reset on each start and end tag.
			String tag = null;
			StringBuilder text = new StringBuilder();
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					tag = parser.getName();
					text.setLength(0);
				} else if (event == XmlPullParser.TEXT) {
					text.append(parser.getText());
				} else if (event == XmlPullParser.END_TAG) {
					String name = parser.getName();
					// Text is stored only when the closing tag matches the last opened one. For
					// <version>1<b/>2</version>, the inner <b/> resets tag to null, so the version
					// text is dropped.
					if (name.equals(tag)) {
						// Names are compared without case, so <Version> and <UPDATEINFO> also fill
						// the model.
						if ("version".equalsIgnoreCase(name)) {
							model.version = text.toString().trim();
						} else if ("updateinfo".equalsIgnoreCase(name)) {
							model.updateinfo = text.toString().trim();
						}
					}
					tag = null;
					text.setLength(0);
				}
				event = parser.next();
			}
		} catch (Exception e) {
			// Any parser exception discards whatever was already read and returns null.
			e.printStackTrace();
			return null;
		}
		// A document without a usable version gives null. A missing updateinfo becomes an empty
		// string, so callers never see a null description.
		if (TextUtils.isEmpty(model.version)) {
			return null;
		}
		if (model.updateinfo == null) {
			model.updateinfo = "";
		}
		return model;
	}
}
