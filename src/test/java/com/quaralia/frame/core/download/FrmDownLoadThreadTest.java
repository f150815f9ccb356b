package com.quaralia.frame.core.download;

import static org.junit.Assert.assertArrayEquals;

import com.quaralia.TestSupport;
import com.quaralia.stubs.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class FrmDownLoadThreadTest {

	@Test
	public void pieceEndingOnItsLastByteFinishes() throws Exception {
		LocalServer server = TestSupport.startServer();
		try {
			final Map<Long, String> finished = new ConcurrentHashMap<Long, String>();
			FrmDownLoadManager manager = FrmDownLoadManager.getInstance(RuntimeEnvironment.getApplication());
			manager.setDwonLoadListener(new FrmDownLoadListener() {
				public void onStart(long id, int size) {
				}

				public void onPercent(long id, int done, int size) {
				}

				public void onFinish(long id, String path) {
					finished.put(id, path);
				}

				public void onPanse(long id) {
				}

				public void onError(long id, String msg) {
				}
			});
			// one piece each: a single byte, and 1024 + 1 bytes whose last read ends on the end byte
			byte[][] files = { new byte[1], new byte[1025] };
			FrmDownLoadModel[] models = new FrmDownLoadModel[files.length];
			for (int i = 0; i < files.length; i++) {
				new Random(i).nextBytes(files[i]);
				models[i] = new FrmDownLoadModel();
				models[i].Name = "piece" + i + ".txt";
				models[i].Url = server.url() + "/oa/OAWebService/ReadAttachFile_V6?AttachGuid="
						+ server.data().putFile(models[i].Name, files[i]);
				manager.downLoad(models[i], true);
			}
			TestSupport.waitFor(() -> finished.size() == files.length);
			for (int i = 0; i < files.length; i++) {
				assertArrayEquals(files[i], Files.readAllBytes(new File(finished.get(models[i].DownLoadId)).toPath()));
			}
		} finally {
			server.stop();
		}
	}
}
