/*
 * Runs real downloads against the local test server through the FrmDownLoadManager singleton and
 * compares the saved files byte for byte with what the server holds. A listener records each
 * finished download's id and path in a concurrent map, which the tests poll because downloads
 * finish on other threads. One test covers pieces whose size ends exactly on a read boundary; the
 * other resumes a partial file from a server that ignores Range.
 */
package com.quaralia.frame.core.download;

import static org.junit.Assert.assertArrayEquals;

import com.quaralia.TestSupport;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.stubs.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class FrmDownLoadThreadTest {

	/**
	 * Written by download threads and read by the polling test thread, so it is a concurrent map;
	 * keyed by DownLoadId.
	 */
	private final Map<Long, String> finished = new ConcurrentHashMap<Long, String>();

	private FrmDownLoadManager manager() {
		FrmDownLoadManager manager = FrmDownLoadManager.getInstance(RuntimeEnvironment.getApplication());
		// Only onFinish is used here; the other callbacks are left empty.
		manager.setDownLoadListener(new FrmDownLoadListener() {
			public void onStart(long id, int size) {
			}

			public void onPercent(long id, int done, int size) {
			}

			public void onFinish(long id, String path) {
				finished.put(id, path);
			}

			public void onPause(long id) {
			}

			public void onError(long id, String msg) {
			}
		});
		return manager;
	}

	@Test
	public void pieceEndingOnItsLastByteFinishes() throws Exception {
		LocalServer server = TestSupport.startServer();
		try {
			FrmDownLoadManager manager = manager();
			// one piece each: a single byte, and 1024 + 1 bytes whose last read ends on the end byte
			byte[][] files = { new byte[1], new byte[1025] };
			FrmDownLoadModel[] models = new FrmDownLoadModel[files.length];
			for (int i = 0; i < files.length; i++) {
				// Seeding Random with the loop index makes the file contents the same on every
				// run.
				new Random(i).nextBytes(files[i]);
				models[i] = new FrmDownLoadModel();
				models[i].Name = "piece" + i + ".txt";
				// putFile stores the bytes under the given name and returns the guid that the
				// attachment URL asks for.
				models[i].Url = server.url() + "/oa/OAWebService/ReadAttachFile_V6?AttachGuid="
						+ server.data().putFile(models[i].Name, files[i]);
				manager.downLoad(models[i], true);
			}
			// The count reaches the number of files only if each download reports finishing under
			// its own distinct DownLoadId.
			TestSupport.waitFor(() -> finished.size() == files.length);
			for (int i = 0; i < files.length; i++) {
				assertArrayEquals(files[i], Files.readAllBytes(new File(finished.get(models[i].DownLoadId)).toPath()));
			}
		} finally {
			server.stop();
		}
	}

	@Test
	public void resumingFromAServerThatIgnoresTheRangeKeepsTheFileWhole() throws Exception {
		LocalServer server = TestSupport.startServer();
		try {
			// the server's pages answer 200 with the whole page whatever the Range asks for
			String url = server.url() + "/jss/guide.html";
			// The whole page is read directly first and serves as the expected result.
			byte[] page = new URL(url).openStream().readAllBytes();
			// a paused download left the first bytes, and the user continues it
			File part = new File(AppUtil.getStoragePath() + "/download/guide.html");
			part.getParentFile().mkdirs();
			// The ten-byte prefix on disk is what the resume starts from; since the server answers
			// with the whole page, the file must end up equal to the page, not the prefix followed
			// by the page.
			Files.write(part.toPath(), Arrays.copyOf(page, 10));
			FrmDownLoadModel m = new FrmDownLoadModel();
			m.Url = url;
			m.LocalPath = part.getPath();
			// The id is set by hand so the test knows which key to wait for in the finished map.
			m.DownLoadId = 7;
			manager().continueDownload(m);
			TestSupport.waitFor(() -> finished.containsKey(7L));
			assertArrayEquals(page, Files.readAllBytes(part.toPath()));
		} finally {
			server.stop();
		}
	}
}
