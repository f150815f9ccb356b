/*
 * Checks XMLUtil.getList against the app configuration XML that the local server builds from its
 * module records: each record becomes one model with the same moduleName, className and type, in
 * order. It then empties the server's live module array to get a reply with no records, and also
 * passes null, expecting an empty list both times.
 */
package com.quaralia.frame.core.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quaralia.TestSupport;
import com.quaralia.frame.core.net.HttpUtil;
import com.quaralia.mobileoa.model.MOAAppConfigModel;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.quaralia.stubs.Data;
import com.quaralia.stubs.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XMLUtilTest {

	@Test
	public void fillsModelsFromTheModuleListAndGivesAnEmptyListWithoutRecords() {
		LocalServer server = TestSupport.startServer();
		try {
			List<JsonObject> modules = server.data().all("modules");
			List<MOAAppConfigModel> list = XMLUtil.getList(HttpUtil.get(MOABaseInfo.getAppConfigUrl()), MOAAppConfigModel.class);
			assertEquals(modules.size(), list.size());
			for (int i = 0; i < list.size(); i++) {
				assertEquals(Data.s(modules.get(i), "moduleName"), list.get(i).moduleName);
				assertEquals(Data.s(modules.get(i), "className"), list.get(i).className);
				assertEquals(Data.s(modules.get(i), "type"), list.get(i).type);
			}

			// arr returns the server's live array, so removing its items changes the next reply;
			// removal at index 0 repeats until the array is empty.
			JsonArray live = server.data().arr("modules");
			while (live.size() > 0) {
				live.remove(0);
			}
			assertTrue(XMLUtil.getList(HttpUtil.get(MOABaseInfo.getAppConfigUrl()), MOAAppConfigModel.class).isEmpty());
			// A null document also gives an empty list rather than an exception.
			assertTrue(XMLUtil.getList(null, MOAAppConfigModel.class).isEmpty());
		} finally {
			server.stop();
		}
	}
}
