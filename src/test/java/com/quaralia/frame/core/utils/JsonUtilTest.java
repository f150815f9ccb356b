/*
 * Fetches mail data from the local test server's JSON calls and checks that JsonUtil.DocumentJson
 * fills model objects from it. It covers a list whose items are each wrapped under a named key, a
 * single object, and an empty list when a search matches nothing. Most expected values are read
 * from the same JSON the server sent, so only a subject and an attachment guid are written into
 * the test.
 */
package com.quaralia.frame.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quaralia.TestSupport;
import com.quaralia.mobileoa.model.MOAEmailListModel;
import com.quaralia.mobileoa.model.MOAEmailAttachModel;
import com.quaralia.mobileoa.model.MOAEmailDetailModel;
import com.quaralia.stubs.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

	/**
	 * Builds the parameter object from alternating key and value strings and returns the reply's
	 * UserArea; an odd number of strings would overrun the array at the last key.
	 */
	private static JsonObject area(LocalServer server, String method, String... kv) {
		JsonObject paras = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			paras.addProperty(kv[i], kv[i + 1]);
		}
		return server.call(method, paras).getAsJsonObject("UserArea");
	}

	@Test
	public void fillsModelsFromWrappedItemsAndGivesAnEmptyList() {
		LocalServer server = TestSupport.startServer();
		try {
			JsonArray mails = area(server, "Mail_GetList_V6", "UserGuid", "u-zhangwei", "boxType", "100000").getAsJsonArray("MailList");
			// The third argument names the wrapper key inside each array item, here MailInfo; item
			// 0 of the list is compared with the first mail in the array.
			List<MOAEmailListModel> list = JsonUtil.DocumentJson(mails, MOAEmailListModel.class, "MailInfo");
			assertEquals(3, list.size());
			JsonObject first = mails.get(0).getAsJsonObject().getAsJsonObject("MailInfo");
			assertEquals(first.get("MAILGUID").getAsString(), list.get(0).MAILGUID);
			assertEquals(first.get("Subject").getAsString(), list.get(0).Subject);
			assertEquals(first.get("FROMDISPNAME").getAsString(), list.get(0).FROMDISPNAME);

			JsonObject info = area(server, "Mail_GetDetail_V6", "UserGuid", "u-zhangwei", "MailGuid", "m-1").getAsJsonObject("MailInfo");
			MOAEmailDetailModel detail = JsonUtil.DocumentJson(info, MOAEmailDetailModel.class);
			assertEquals("关于第三季度工作会议的安排", detail.Subject);
			// Attachments use their own wrapper key, SingleFile, inside the detail's ATTACHList
			// array.
			List<MOAEmailAttachModel> attach = JsonUtil.DocumentJson(info.getAsJsonArray("ATTACHList"), MOAEmailAttachModel.class, "SingleFile");
			assertEquals(1, attach.size());
			assertEquals("att-m1", attach.get(0).AttachGuid);
			// AttachLength is a string holding the byte count of the file the server stores under
			// the same guid.
			assertEquals(String.valueOf(server.data().file("att-m1").bytes.length), attach.get(0).AttachLength);

			// A keyword that matches no mail gives an empty MailList array, which DocumentJson
			// turns into an empty list rather than null.
			JsonArray none = area(server, "Mail_GetList_V6", "UserGuid", "u-zhangwei", "boxType", "100000", "KeyWord", "没有这样的邮件")
					.getAsJsonArray("MailList");
			assertTrue(JsonUtil.DocumentJson(none, MOAEmailListModel.class, "MailInfo").isEmpty());
		} finally {
			server.stop();
		}
	}
}
