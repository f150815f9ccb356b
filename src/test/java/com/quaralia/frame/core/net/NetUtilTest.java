/*
 * Exercises three HTTP helpers against the local test server: NetUtil's JSON post, HttpUtil's get
 * and multipart upload, and the web-service caller WebServiceUtilDAL. Each call is then repeated
 * against a port with no listener and a path the server does not serve. NetUtil, HttpUtil.get and
 * WebServiceUtilDAL are expected to return null on both failures, while HttpUtil.post throws
 * IOException. A fresh server and fresh failure addresses are set up before each test, and the
 * server is stopped after.
 */
package com.quaralia.frame.core.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaralia.TestSupport;
import com.quaralia.frame.core.String.StringHelp;
import com.quaralia.frame.core.security.MDUtil;
import com.quaralia.frame.core.xml.XMLUtil;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.task.MOAGetAllInterfaceListTask.InterfaceInfo;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.quaralia.stubs.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetUtilTest {

	LocalServer server;
	/** An address where nothing listens. */
	String refused;
	/**
	 * A URL on the running server that is expected to fail; together with refused, each helper is
	 * tried on both a refused connection and a failed reply.
	 */
	String missing;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		// Binding port 0 lets the system pick a free port; closing the socket at once leaves an
		// address where connections are refused.
		ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		refused = "http://127.0.0.1:" + s.getLocalPort() + "/oa/OAWebService/";
		s.close();
		missing = server.url() + "/platform/no/such/page";
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void netUtilPostsJsonAndGivesNullOnFailure() {
		JsonObject paras = new JsonObject();
		paras.addProperty("LoginID", "lina");
		// The password goes through MDUtil.authPassword before it is sent, which is the form the
		// stub server accepts.
		paras.addProperty("Password", MDUtil.authPassword("111111"));
		// getRequestJson wraps the parameters into the request body that the server reads.
		String body = MOACommonAction.getRequestJson(paras).toString();
		String reply = NetUtil.httpPost(MOACommonAction.getMobileOARequestUrl("UserLogin_V6"), body);
		// The reply is JSON with a UserArea object; its DisplayName shows the login matched the
		// intended user.
		assertEquals("李娜", JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("UserArea").get("DisplayName").getAsString());
		assertNull(NetUtil.httpPost(refused + "UserLogin_V6", body));
		assertNull(NetUtil.httpPost(missing, body));
	}

	@Test
	public void httpUtilGetsTextAndUploadsFiles() throws Exception {
		// The app config URL serves XML listing the modules, so finding a module name in it shows
		// the text was read.
		assertTrue(HttpUtil.get(MOABaseInfo.getAppConfigUrl()).contains("<moduleName>待办事宜</moduleName>"));
		assertNull(HttpUtil.get(refused + "ReadPhoto_V6"));
		assertNull(HttpUtil.get(missing));

		File file = File.createTempFile("receipt", ".txt");
		Files.write(file.toPath(), "回执：已阅".getBytes(StandardCharsets.UTF_8));
		// The upload's metadata travels in the query string, and the map of form fields is left
		// empty; ClientGuid is checked later on the stored file.
		final String query = "UpdateAttachFile_V6?AttachGuid=&AttachName=receipt.txt&ClientGuid=c-1&ValidateData=v&type=DBMail&userguid=u-lina";
		String reply = HttpUtil.post(MOACommonAction.getMobileOARequestUrl(query), new HashMap<String, String>(), Arrays.asList(file));
		String guid = JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("UserArea").get("AttachGuid").getAsString();
		// The server keeps the upload under the AttachGuid it returned, so the stored bytes can be
		// compared with the local file.
		assertArrayEquals(Files.readAllBytes(file.toPath()), server.data().file(guid).bytes);
		assertEquals("c-1", server.data().file(guid).clientGuid);
		final List<File> files = Arrays.asList(file);
		// Unlike get, post reports both failure cases by throwing IOException.
		assertThrows(java.io.IOException.class, () -> HttpUtil.post(refused + query, new HashMap<String, String>(), files));
		assertThrows(java.io.IOException.class, () -> HttpUtil.post(missing, new HashMap<String, String>(), files));
	}

	@Test
	public void webServiceReturnsTheReplyXmlAndNullOnFailure() {
		WebServiceUtilDAL ws = new WebServiceUtilDAL(MOABaseInfo.getPlatformWebservice(), "getInterfaceList", "http://server.service.axis2");
		ws.addProperty("appguid", MOABaseInfo.getAppGuid());
		// start() returns the reply XML; the UserArea element is taken first, then its
		// InterfaceList content.
		String list = StringHelp.getAttOut(StringHelp.getXMLAtt(ws.start(), "UserArea"), "InterfaceList");
		List<InterfaceInfo> infos = XMLUtil.getList(list, InterfaceInfo.class);
		// The server lists two interfaces, and the first one's address points at the server's own
		// /oa path.
		assertEquals(2, infos.size());
		assertEquals(server.url() + "/oa", infos.get(0).Address);
		assertEquals("6002", infos.get(1).Flag);

		// Both failure URLs must make start() return null rather than throw.
		for (String url : new String[] { refused + "MobileOaManageNew", missing }) {
			ws = new WebServiceUtilDAL(url, "getInterfaceList", "http://server.service.axis2");
			ws.addProperty("appguid", MOABaseInfo.getAppGuid());
			assertNull(ws.start());
		}
	}
}
