/*
 * Tests attachment downloads through MOADownLoadAction against a local stub server that serves
 * stored files by attachment guid. One test downloads a file larger than one piece, waits for
 * status 4, compares the stored bytes and checks the finish broadcast, then shows that a second
 * request for the same URL opens the stored file with a view intent and returns -1. The other sets
 * a listener on the shared download manager and waits in real time for a download answered with
 * 404 to fail with status 2.
 */
package com.quaralia.mobileoa.action;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quaralia.TestSupport;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.download.FrmDownLoadListener;
import com.quaralia.frame.core.download.FrmDownLoadManager;
import com.quaralia.frame.core.download.FrmDownLoadModel;
import com.quaralia.mobileoa.actys.MOADownloadAttachManagerActivity;
import com.quaralia.stubs.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class MOADownLoadActionTest {

	LocalServer server;
	MOADownLoadAction action;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		// The action is bound to a bare activity built for the test; the screens it starts are
		// read back through TestSupport.nextStarted.
		action = new MOADownLoadAction(Robolectric.buildActivity(Activity.class).setup().get());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Builds the attachment-read URL through the app's own request URL helper, so the stub server
	 * sees the path and guid the app would send.
	 */
	private String url(String guid) {
		return MOACommonAction.getMobileOARequestUrl("ReadAttachFile_V6?AttachGuid=" + guid);
	}

	@Test
	public void fetchesAttachmentLargerThanOnePieceWholeThenOpensIt() throws Exception {
		// two pieces: 5 MB, then one byte that starts and ends on the file's last byte
		byte[] bytes = new byte[5 * 1024 * 1024 + 1];
		// A fixed seed keeps the content the same across runs, and random bytes make a misplaced
		// or repeated piece show up in the byte comparison.
		new Random(3).nextBytes(bytes);
		String url = url(server.data().putFile("会议议程.pdf", bytes));

		// A foreground download also starts the download manager screen with the Download extra
		// set to true.
		final long id = action.download(url, "会议议程.pdf", MOADownLoadAction.DOWNLOAD_TYPE_MAIL, false);
		Intent manager = TestSupport.nextStarted();
		assertEquals(MOADownloadAttachManagerActivity.class.getName(), manager.getComponent().getClassName());
		assertTrue(manager.getBooleanExtra("Download", false));
		// Polls until the model's Status reaches 4, the value this test waits for before checking
		// the stored file.
		TestSupport.waitFor(() -> action.getDownloadModelById(id).Status == 4);

		FrmDownLoadModel m = action.getDownloadModelById(id);
		assertEquals(AppUtil.getStoragePath() + "/attach/mail/会议议程.pdf", m.LocalPath);
		assertEquals("FILE_TYPE_OFFICE", m.FileType);
		// FileSize is a decimal string, here 5242881 for 5 MB plus one byte.
		assertEquals(String.valueOf(bytes.length), m.FileSize);
		assertArrayEquals(bytes, Files.readAllBytes(new File(m.LocalPath).toPath()));
		boolean announced = false;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// Any finish broadcast carrying this download's id counts; other broadcasts in the
			// list are ignored.
			announced |= "Brocast_Action_Download_Finish".equals(i.getAction()) && i.getLongExtra("DownloadId", 0) == id;
		}
		assertTrue(announced);

		// the next tap opens the stored file instead of downloading again
		assertEquals(-1, action.download(url, "会议议程.pdf", MOADownLoadAction.DOWNLOAD_TYPE_MAIL, false));
		Intent view = TestSupport.nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertTrue(view.getData().toString().endsWith(".pdf"));
	}

	@Test
	public void serverErrorMarksDownloadFailed() throws Exception {
		final String[] error = new String[1];
		// The listener is set on the manager singleton, so it also hears any other download
		// running during this test.
		FrmDownLoadManager.getInstance(RuntimeEnvironment.getApplication()).setDownLoadListener(new FrmDownLoadListener() {
			public void onStart(long id, int size) {
			}

			public void onPercent(long id, int done, int size) {
			}

			public void onFinish(long id, String path) {
			}

			public void onPause(long id) {
			}

			public void onError(long id, String msg) {
				error[0] = msg;
			}
		});
		// The background variant must start no screen.
		final long id = action.downloadInBackground(url("no-such-attach"), "缺失.doc", MOADownLoadAction.DOWNLOAD_TYPE_TODO, false);
		assertEquals(null, TestSupport.nextStarted());
		// the server answers 404: no byte arrives, and after 30 s without progress the download fails
		long end = System.currentTimeMillis() + 45000;
		while (error[0] == null && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		assertEquals("下载文件失败！", error[0]);
		// The failed download stays as the single entry in the list with Status 2 and no thread
		// held for it.
		assertEquals(2, action.getDownloadModelById(id).Status);
		assertFalse(FrmDownLoadManager.getInstance(null).hasDownloadInThread(id));
		assertEquals(1, action.getDownloadList().size());
	}
}
