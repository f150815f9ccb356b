/*
 * Fetches a real refusal from the platform's checkLoginInfo web service, then checks how the
 * StringHelp XML readers handle elements that are missing or empty. A missing element, or null
 * input, gives an empty string. A hand-written push message checks that CDATA wrappers are
 * removed, keeping markup and ampersands inside them as they are.
 */
package com.quaralia.frame.core.String;

import static org.junit.Assert.assertEquals;

import com.quaralia.TestSupport;
import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.quaralia.stubs.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringHelpTest {

	@Test
	public void xmlHelpersGiveEmptyTextForAMissingElement() {
		LocalServer server = TestSupport.startServer();
		String reply;
		try {
			// the platform refuses an unknown user: its reply has an empty UserArea
			WebServiceUtilDAL ws = new WebServiceUtilDAL(MOABaseInfo.getPlatformWebservice(), "checkLoginInfo", "http://server.service.axis2");
			ws.addProperty("LoginId", "nobody");
			ws.addProperty("appguid", MOABaseInfo.getAppGuid());
			// The reply is read before the finally block stops the server. All parsing below works
			// on that string alone.
			reply = ws.start();
		} finally {
			server.stop();
		}
		String returnInfo = StringHelp.getAttOut(reply, "ReturnInfo");
		assertEquals("False", StringHelp.getXMLAtt(returnInfo, "Status"));
		assertEquals("用户不存在", StringHelp.getXMLAtt(returnInfo, "Description"));
		String userArea = StringHelp.getXMLAtt(reply, "UserArea");
		// An element that is present but empty and one that is missing both give "", so a chained
		// lookup on the empty result also gives "".
		assertEquals("", userArea);
		assertEquals("", StringHelp.getXMLAtt(userArea, "BusinessWebServiceUrl"));
		assertEquals("", StringHelp.getAttOut(reply, "mqttServer"));
		assertEquals("", StringHelp.getXMLAtt(null, "EpointDataBody"));

		// a push message (CDATA fields) without its MessageGuid
		String push = "<PushMessage><UserGuid><![CDATA[u-lina]]></UserGuid><Type><![CDATA[2]]></Type>"
				+ "<Content><![CDATA[<b>会议</b> & 材料]]></Content></PushMessage>";
		assertEquals("<b>会议</b> & 材料", StringHelp.getXMLInFilterCData(push, "Content"));
		assertEquals("2", StringHelp.getXMLInFilterCData(push, "Type"));
		// A tag that does not appear gives "" instead of an error, as does a null document on the
		// next line.
		assertEquals("", StringHelp.getXMLInFilterCData(push, "MessageGuid"));
		assertEquals("", StringHelp.getXMLInFilterCData(null, "Type"));
	}
}
