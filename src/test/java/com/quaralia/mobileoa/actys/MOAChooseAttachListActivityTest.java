/*
 * Tests choosing downloaded attachments for a caller such as upload. Files are first put on a
 * local stub server and downloaded through MOADownLoadAction, each under a download type. The user
 * then picks through the kind screen, or opens the chooser directly. On confirm, the chooser
 * passes the static tag and the checked download models to the static checkFileCallBack. Both
 * statics belong to the class and outlive any activity, so tearDown clears them after each test
 * along with stopping the server.
 */
package com.quaralia.mobileoa.actys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.quaralia.TestSupport;
import com.quaralia.frame.R;
import com.quaralia.frame.core.download.FrmDownLoadModel;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.action.MOADownLoadAction;
import com.quaralia.stubs.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MOAChooseAttachListActivityTest {

	/**
	 * The field initializer runs for each test instance, so every test starts its own server, and
	 * tearDown stops it.
	 */
	LocalServer server = TestSupport.startServer();

	@After
	public void tearDown() {
		server.stop();
		// The callback and tag are static, so a value left here would reach the next test's
		// chooser.
		MOAChooseAttachListActivity.checkFileCallBack = null;
		MOAChooseAttachListActivity.tag = null;
	}

	/**
	 * Reads the first visible text of each attached child row. Idling the main looper first lets
	 * pending adapter changes be laid out before reading, and rows scrolled out of view are not
	 * counted.
	 */
	private static List<String> rows(ListView list) {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(TestSupport.visibleTexts(list.getChildAt(i)).get(0));
		}
		return texts;
	}

	@Test
	public void picksDownloadedFilesByKindAndFileTypeForTheCaller() {
		final MOADownLoadAction action = new MOADownLoadAction(Robolectric.buildActivity(Activity.class).setup().get());
		// Each pair is a file name and a download type. Two mail files and one netdisk file give
		// the mail kind exactly two entries.
		String[][] files = { { "议程.pdf", MOADownLoadAction.DOWNLOAD_TYPE_MAIL }, { "合影.jpg", MOADownLoadAction.DOWNLOAD_TYPE_MAIL },
				{ "规划.docx", MOADownLoadAction.DOWNLOAD_TYPE_NETDISK } };
		for (String[] f : files) {
			// putFile returns the guid that the download URL passes as AttachGuid. Each file's
			// content is its own name in UTF-8.
			String guid = server.data().putFile(f[0], f[0].getBytes(StandardCharsets.UTF_8));
			action.downloadInBackground(MOACommonAction.getMobileOARequestUrl("ReadAttachFile_V6?AttachGuid=" + guid), f[0], f[1], false);
		}
		// Downloads run in the background, so the test polls until each type's list reaches its
		// count.
		TestSupport.waitFor(() -> action.getDownloadListByType(MOADownLoadAction.DOWNLOAD_TYPE_MAIL).size() == 2
				&& action.getDownloadListByType(MOADownLoadAction.DOWNLOAD_TYPE_NETDISK).size() == 1);

		// the caller (netdisk, mail upload) sets the callback and opens the library
		final List<Object> picked = new ArrayList<Object>();
		// The tag and callback must be set before the chooser confirms, since it reads them at
		// that point.
		MOAChooseAttachListActivity.tag = "upload";
		MOAChooseAttachListActivity.checkFileCallBack = (tag, checkedFile, checkedMap) -> {
			picked.add(tag);
			picked.addAll(checkedFile);
		};
		MOAChooseAttachManagerActivity kinds = Robolectric.buildActivity(MOAChooseAttachManagerActivity.class).setup().get();
		ListView kindList = (ListView) kinds.findViewById(R.id.moa_attach_manager_listview);
		assertEquals("[待办, 邮件, 分类信息, 网络硬盘]", rows(kindList).toString());
		// Row 1 is 邮件, the second entry of the kind list asserted above.
		kindList.performItemClick(kindList.getChildAt(1), 1, 1);
		ShadowActivity.IntentForResult open = shadowOf(kinds).getNextStartedActivityForResult();
		// The kind screen starts the chooser for a result with request code 1000, which the
		// chooser later returns as its result code.
		assertEquals(1000, open.requestCode);

		MOAChooseAttachListActivity chooser = TestSupport.launch(open.intent);
		ListView list = (ListView) chooser.findViewById(R.id.moa_attach_manager_listview);
		// Only the mail-type downloads are listed, so 规划.docx stays out.
		assertEquals("[议程.pdf, 合影.jpg]", rows(list).toString());
		// a PDF and a picture show their own types' icons
		assertNotEquals(MOANetdiskActivityTest.iconPixel(list, 0, R.id.moa_download_adapter_filetype_icon),
				MOANetdiskActivityTest.iconPixel(list, 1, R.id.moa_download_adapter_filetype_icon));
		// The photo tab narrows the list to the picture.
		chooser.findViewById(R.id.moa_attach_manager_list_photo).performClick();
		assertEquals("[合影.jpg]", rows(list).toString());
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The confirm text counts the checked files: one pick gives 确定(1).
		assertEquals("确定(1)", chooser.getNbBar().nbRightText.getText().toString());
		chooser.getNbBar().nbRightText.performClick();

		// The callback adds the tag first and then the checked files. One pick therefore gives two
		// entries.
		assertEquals("upload", picked.get(0));
		FrmDownLoadModel file = (FrmDownLoadModel) picked.get(1);
		assertEquals(2, picked.size());
		assertEquals("FILE_TYPE_PHOTO", file.FileType);
		// The downloaded file exists at the model's LocalPath.
		assertTrue(new File(file.LocalPath).isFile());
		assertTrue(chooser.isFinishing());
		// The chooser finishes with 1000. Passing that result back to the kind screen makes the
		// kind screen finish as well.
		assertEquals(1000, shadowOf(chooser).getResultCode());
		shadowOf(kinds).receiveResult(open.intent, 1000, null);
		assertTrue(kinds.isFinishing());
	}

	@Test
	public void picksStayOnTheirFilesAcrossTabs() {
		final MOADownLoadAction action = new MOADownLoadAction(Robolectric.buildActivity(Activity.class).setup().get());
		for (String f : new String[] { "议程.pdf", "合影.jpg" }) {
			String guid = server.data().putFile(f, f.getBytes(StandardCharsets.UTF_8));
			action.downloadInBackground(MOACommonAction.getMobileOARequestUrl("ReadAttachFile_V6?AttachGuid=" + guid), f, MOADownLoadAction.DOWNLOAD_TYPE_MAIL, false);
		}
		TestSupport.waitFor(() -> action.getDownloadListByType(MOADownLoadAction.DOWNLOAD_TYPE_MAIL).size() == 2);
		final List<String> picked = new ArrayList<String>();
		MOAChooseAttachListActivity.checkFileCallBack = (tag, checkedFile, checkedMap) -> {
			for (FrmDownLoadModel m : checkedFile) picked.add(m.Name);
		};
		// Opens the chooser directly with a title and the mail type, without the kind screen in
		// between.
		MOAChooseAttachListActivity chooser = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(),
				MOAChooseAttachListActivity.class).putExtra("viewtitle", "邮件").putExtra("type", MOADownLoadAction.DOWNLOAD_TYPE_MAIL));
		ListView list = (ListView) chooser.findViewById(R.id.moa_attach_manager_listview);
		// the picture in its tab, then the PDF in the all tab, where the picture is second
		chooser.findViewById(R.id.moa_attach_manager_list_photo).performClick();
		// Position 0 of the photo tab is 合影.jpg. A null view is enough because the click goes by
		// position.
		list.performItemClick(null, 0, 0);
		chooser.findViewById(R.id.moa_attach_manager_list_all).performClick();
		assertEquals("[议程.pdf, 合影.jpg]", rows(list).toString());
		// Position 0 of the all tab is the PDF. The count reaching 2 shows that checks stay with
		// the files and are not tied to row positions.
		list.performItemClick(null, 0, 0);
		assertEquals("确定(2)", chooser.getNbBar().nbRightText.getText().toString());
		// Switching back to the photo tab before confirming still returns both picks, including
		// the PDF that tab does not show.
		chooser.findViewById(R.id.moa_attach_manager_list_photo).performClick();
		chooser.getNbBar().nbRightText.performClick();
		// Sorted because the order in which the callback lists files is not asserted.
		Collections.sort(picked);
		assertEquals("[合影.jpg, 议程.pdf]", picked.toString());
	}
}
