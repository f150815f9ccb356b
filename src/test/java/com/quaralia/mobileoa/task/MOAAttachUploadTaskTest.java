/*
 * Tests MOAAttachUploadTask uploading one file to the local server, first as a signed PDF for a
 * pending item and then, with the server stopped, as both PDF and netdisk uploads. The outcome is
 * read from the task's callback, which hands back a Boolean.
 */
package com.quaralia.mobileoa.task;

import static org.junit.Assert.assertEquals;

import com.quaralia.TestSupport;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.stubs.Data;
import com.quaralia.stubs.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

/** The uploads of a signed PDF and of a netdisk file, as the send screen and the netdisk start them. */
@RunWith(RobolectricTestRunner.class)
public class MOAAttachUploadTaskTest {
	LocalServer server;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		TestSupport.loginOA("zhangwei", "111111");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * A one-slot array lets the callback lambda store its result; the "none" sentinel tells the
	 * wait when the callback has run. The task's fields are set before start.
	 */
	private static Object upload(String type, String clientGuid, File file) {
		final Object[] result = { "none" };
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("name", file.getName());
		map.put("path", file.getPath());
		MOAAttachUploadTask task = new MOAAttachUploadTask(1, (id, obj) -> result[0] = obj);
		task.attches = Arrays.asList(map);
		task.clientGuid = clientGuid;
		task.type = type;
		task.start();
		TestSupport.waitFor(() -> !"none".equals(result[0]));
		return result[0];
	}

	@Test
	public void aPdfKeepsItsNameAndAnUnreachableServerIsAFailure() throws Exception {
		// A name with a space, an ampersand and non-ASCII characters checks that the uploaded file
		// keeps it as-is.
		File pdf = new File(AppUtil.getStoragePath(), "预算 R&D 2024.pdf");
		pdf.getParentFile().mkdirs();
		Files.write(pdf.toPath(), "%PDF-1.4".getBytes());
		assertEquals(Boolean.TRUE, upload("PDF", "mi-2", pdf));
		// Follows the item's PVIGuid to its SignedPDFGuid and then to the stored file's name.
		String pvi = Data.s(server.data().find("todos", "MessageItemGuid", "mi-2"), "PVIGuid");
		String signed = Data.s(server.data().find("pvis", "PVIGuid", pvi), "SignedPDFGuid");
		assertEquals(pdf.getName(), server.data().file(signed).name);

		server.stop();
		// With no server reachable, each type reports Boolean.FALSE.
		assertEquals(Boolean.FALSE, upload("PDF", "mi-2", pdf));
		assertEquals(Boolean.FALSE, upload("NetHardDisk", "", pdf));
	}
}
