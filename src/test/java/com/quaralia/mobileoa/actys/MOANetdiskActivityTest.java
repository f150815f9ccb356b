/*
 * Walks the net-disk root list into the user's folder, down into a subfolder and back, then taps
 * one file twice: the first tap downloads it and the second opens it with a view intent. The
 * static helpers read row texts through the adapter, wait for an exact list of rows, sample an
 * icon's centre pixel and tap rows by name. MOANetDiskChildFilesActivityTest reuses rows and tap,
 * so changing them affects both classes.
 */
package com.quaralia.mobileoa.actys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.quaralia.TestSupport;
import com.quaralia.frame.R;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.mobileoa.action.MOADownLoadAction;
import com.quaralia.stubs.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MOANetdiskActivityTest {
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

	/** The first text of each row, as the list's adapter draws it. */
	static List<String> rows(ListView lv) {
		// Builds each row from the adapter instead of reading on-screen children, so rows past the
		// visible area count too; before the adapter is set it returns an empty list.
		List<String> names = new ArrayList<String>();
		if (lv.getAdapter() != null) {
			for (int i = 0; i < lv.getAdapter().getCount(); i++) {
				names.add(TestSupport.visibleTexts(lv.getAdapter().getView(i, null, lv)).get(0));
			}
		}
		return names;
	}

	static void waitForRows(final ListView lv, final String... names) {
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Matches only the exact names in the exact order.
				return rows(lv).equals(java.util.Arrays.asList(names));
			}
		});
	}

	/** The middle pixel of a row's file-type icon. */
	static int iconPixel(ListView lv, int row, int iconId) {
		// Icons of different file types are told apart by the colour of their centre pixel alone.
		Bitmap icon = ((BitmapDrawable) ((ImageView) lv.getAdapter().getView(row, null, lv).findViewById(iconId)).getDrawable()).getBitmap();
		return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
	}

	static void tap(ListView lv, String name) {
		// The assert message lists the current rows when name is missing; the position is passed
		// as the id too.
		int i = rows(lv).indexOf(name);
		assertTrue(name + " in " + rows(lv), i >= 0);
		lv.performItemClick(null, i, i);
	}

	@Test
	public void browseRootsFoldersAndOpenAFile() throws Exception {
		MOANetdiskActivity root = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), MOANetdiskActivity.class)
				.putExtra("viewtitle", "网络硬盘"));
		ListView roots = (ListView) root.findViewById(R.id.lvNetDisk);
		waitForRows(roots, "我的文件", "共享文件", "我的共享", "部门文件");
		tap(roots, "我的文件");
		Intent open = TestSupport.nextStarted();
		assertEquals("user", open.getStringExtra("folderid"));

		final MOANetDiskChildFilesActivity disk = TestSupport.launch(open);
		ListView lv = (ListView) disk.findViewById(R.id.lvNetDisk);
		waitForRows(lv, "工作文档", "会议纪要.txt", "通讯录.xls");
		// a text file and a spreadsheet show their own types' icons
		assertNotEquals(iconPixel(lv, 1, R.id.ivImg), iconPixel(lv, 2, R.id.ivImg));
		tap(lv, "工作文档");
		waitForRows(lv, "工作计划.docx");
		disk.getNbBar().nbBack.performClick();
		waitForRows(lv, "工作文档", "会议纪要.txt", "通讯录.xls");

		tap(lv, "会议纪要.txt");
		assertEquals(MOADownloadAttachManagerActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
		final File local = new File(AppUtil.getStoragePath() + "/attach/netdisk/会议纪要.txt");
		// Waits until the local copy reaches its full length before its bytes are compared with
		// the server's attachment.
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return local.length() == 58;
			}
		});
		assertArrayEquals(server.data().file("att-nd2").bytes, Files.readAllBytes(local.toPath()));
		// Waits for the download list to empty, so the second tap finds the finished file and
		// opens it instead of starting another download.
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return new MOADownLoadAction(disk).getDownloadList().isEmpty();
			}
		});
		tap(lv, "会议纪要.txt");
		Intent view = TestSupport.nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getData().toString().endsWith(".txt"));

		// Back from the root folder closes the screen.
		disk.getNbBar().nbBack.performClick();
		assertTrue(disk.isFinishing());
	}
}
