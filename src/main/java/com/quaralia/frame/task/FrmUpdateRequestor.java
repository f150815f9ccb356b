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
 * &lt;update&gt;&lt;version&gt;1.1&lt;/version&gt;&lt;updateinfo&gt;说明&lt;/updateinfo&gt;&lt;/update&gt;，
 * 返回FrmUpdateModel；取不到或没有版本号时返回null
 */
public class FrmUpdateRequestor extends BaseRequestor {

	@Override
	public Object execute() {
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
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if ("version".equalsIgnoreCase(name)) {
						model.version = parser.nextText().trim();
					} else if ("updateinfo".equalsIgnoreCase(name)) {
						model.updateinfo = parser.nextText().trim();
					}
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		if (TextUtils.isEmpty(model.version)) {
			return null;
		}
		if (model.updateinfo == null) {
			model.updateinfo = "";
		}
		return model;
	}
}
