/*
 * Tests the attachment download manager screen end to end. A 3 MB random file is put on the local
 * server and downloaded through MOADownLoadAction. A listener on the shared FrmDownLoadManager
 * blocks in onStart until the test has tapped pause, so the pause always lands before the transfer
 * can finish. The test then resumes the download, checks the written file byte for byte, and
 * switches to the finished tab to open the file with a view intent.
 */
package com.quaralia.mobileoa.actys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.TestSupport;
import com.quaralia.frame.R;
import com.quaralia.frame.core.download.FrmDownLoadListener;
import com.quaralia.frame.core.download.FrmDownLoadManager;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.action.MOADownLoadAction;
import com.quaralia.stubs.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MOADownloadAttachManagerActivityTest {

	/**
	 * JUnit makes a new instance for each test method, so each test starts its own server here;
	 * tearDown stops it.
	 */
	LocalServer server = TestSupport.startServer();
	/**
	 * Set once the screen is launched; row() reads it, so row() must not run before that
	 * assignment.
	 */
	ListView list;

	@After
	public void tearDown() {
		server.stop();
	}

	/** The first row's texts after the screen's one-second refresh. */
	private String row() {
		// Advancing the main looper by one second lets the screen's timed refresh run before the
		// row is read. An empty list yields "", which the test later waits for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return list.getChildCount() == 0 ? "" : TestSupport.visibleTexts(list.getChildAt(0)).toString();
	}

	/**
	 * Depth-first search for the first TextView whose text equals the given text exactly, or null.
	 * Callers click the result directly, so a missing label fails with a NullPointerException.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void pausesResumesAndOpensFinishedDownload() throws Exception {
		// 3 * 1024 * 1024 bytes is what the finished row later shows as "3.00MB".
		byte[] bytes = new byte[3 * 1024 * 1024];
		// A fixed seed gives the same content on every run.
		new Random(5).nextBytes(bytes);
		String url = MOACommonAction.getMobileOARequestUrl("ReadAttachFile_V6?AttachGuid=" + server.data().putFile("年度总结.docx", bytes));
		// the download waits after its size probe until the pause has been tapped
		final CountDownLatch hold = new CountDownLatch(1);
		FrmDownLoadManager.getInstance(RuntimeEnvironment.getApplication()).setDownLoadListener(new FrmDownLoadListener() {
			public void onStart(long id, int size) {
				try {
					// The wait is capped at 60 seconds so the download thread cannot hang forever
					// if the pause is never tapped.
					hold.await(60, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}

			public void onPercent(long id, int done, int size) {
			}

			public void onFinish(long id, String path) {
			}

			public void onPause(long id) {
			}

			public void onError(long id, String msg) {
			}
		});
		final MOADownLoadAction action = new MOADownLoadAction(Robolectric.buildActivity(Activity.class).setup().get());
		// The returned id is the key that getDownloadModelById uses below.
		final long id = action.download(url, "年度总结.docx", MOADownLoadAction.DOWNLOAD_TYPE_NETDISK, false);
		// The download call starts the manager screen itself; the test launches the intent that
		// was asked for.
		MOADownloadAttachManagerActivity screen = TestSupport.launch(TestSupport.nextStarted());
		list = (ListView) screen.findViewById(R.id.moa_download_manager_lv);

		TestSupport.waitFor(() -> row().contains("暂停"));
		assertTrue(row().startsWith("[年度总结.docx, 下载中"));
		find(list.getChildAt(0), "暂停").performClick();
		// Pause is tapped before the latch is released; in the other order the download could
		// finish before the pause.
		hold.countDown();
		TestSupport.waitFor(() -> row().contains("继续"));
		assertTrue(row().contains("已暂停"));
		// Status 1 is the value the model must hold once paused. A partial file shorter than the
		// source shows the transfer stopped midway.
		assertEquals(1, action.getDownloadModelById(id).Status);
		File file = new File(action.getDownloadModelById(id).LocalPath);
		assertTrue(file.length() < bytes.length);

		find(list.getChildAt(0), "继续").performClick();
		TestSupport.waitFor(() -> action.getDownloadModelById(id).Status == 4);
		// After the resume, the file must equal the source byte for byte.
		assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
		TestSupport.waitFor(() -> row().isEmpty());
		assertTrue(TestSupport.visibleTexts(screen.getRootView()).contains("没有正在下载的文件"));

		// The tab label is searched from the decor view because it lies outside the list.
		find(screen.getWindow().getDecorView(), "已完成").performClick();
		assertEquals("[年度总结.docx, 已完成  3.00MB, 打开]", row());
		find(list.getChildAt(0), "打开").performClick();
		Intent view = TestSupport.nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The opened path sits under the netdisk attachment folder, in line with the type passed
		// to download().
		assertTrue(view.getData().getPath().endsWith("/attach/netdisk/年度总结.docx"));
	}
}
