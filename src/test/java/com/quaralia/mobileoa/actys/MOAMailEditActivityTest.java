/*
 * Tests the mail compose screen. setUp logs in as zhangwei and launches the editor as the home
 * grid's write entry does. Static helpers shared with the other mail tests launch started screens,
 * pick people, tap with debouncing restored, and sync contacts. The main test picks receivers and
 * a CC, deletes one chip, attaches a camera photo through the upload screen, and sends. It then
 * checks the stored mail and finds it in the receiver's inbox. Other tests check the refusals for
 * a missing receiver or subject and a failed upload.
 */
package com.quaralia.mobileoa.actys;

import static com.quaralia.mobileoa.actys.MOANetDiskChildFilesActivityTest.sheetItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.quaralia.TestSupport;
import com.quaralia.frame.R;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.action.MOAContactAction;
import com.quaralia.mobileoa.utils.EpointEditTextView;
import com.quaralia.stubs.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MOAMailEditActivityTest {
	LocalServer server;
	MOAMailEditActivity edit;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		TestSupport.loginOA("zhangwei", "111111");
		// the home grid's popup "写邮件"
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MOAMailEditActivity.class);
		i.putExtra("viewtitle", "写邮件");
		edit = TestSupport.launch(i);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Starts the screen the app asked for, with its extras copied as the system copies them. */
	static <T extends Activity> T launchStarted() {
		Intent started = TestSupport.nextStarted();
		Parcel p = Parcel.obtain();
		// A round trip through a Parcel gives the launched screen copies of its extras, not the
		// test's own objects.
		started.writeToParcel(p, 0);
		p.setDataPosition(0);
		return TestSupport.launch(Intent.CREATOR.createFromParcel(p));
	}

	/** Picks people in the person picker by searching their names, then confirms. */
	static void choose(String... names) {
		// Each name is searched and the first result row is chosen, so each search must put the
		// wanted person first.
		MOAChoosePersonActivity picker = launchStarted();
		for (String name : names) {
			((EditText) picker.findViewById(R.id.frm_search_et)).setText(name);
			picker.findViewById(R.id.frm_search_btn).performClick();
			((ListView) picker.findViewById(R.id.moa_chooseperson_listview)).performItemClick(null, 0, 0);
		}
		picker.getNbBar().nbRightText.performClick();
	}

	/**
	 * Taps a view after the queued UI work has run, where ButterKnife's click debouncing turns back
	 * on; a tap that ended an earlier test queued that on a looper now gone, so it is turned on here.
	 */
	static void tap(View v) {
		shadowOf(Looper.getMainLooper()).idle();
		try {
			java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
			enabled.setAccessible(true);
			// The field is static, hence the null receiver; any reflection failure fails the test.
			enabled.setBoolean(null, true);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		v.performClick();
	}

	static void syncContacts(MOABaseActivity a) {
		final MOAContactAction contacts = new MOAContactAction(a);
		contacts.synData();
		// Six users is what a complete sync of this test data yields; callers rely on the picker
		// finding everyone afterwards.
		TestSupport.waitFor(() -> contacts.getAllUser().size() == 6);
	}

	/** A photo taken in the attachment screen. */
	private File attachPhoto() throws Exception {
		tap(edit.findViewById(R.id.rlAttach));
		Intent attachIntent = TestSupport.nextStarted();
		MOAAttachUploadActivity upload = TestSupport.launch(attachIntent);
		upload.findViewById(R.id.moa_attach_upload_add).performClick();
		// Sheet item 1 is the entry that starts the camera intent read next.
		sheetItem(1);
		Intent camera = shadowOf(upload).getNextStartedActivity();
		File photo = new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// The "camera" writes a few bytes into the file named by EXTRA_OUTPUT, so the upload
			// has a real file.
			out.write("photo".getBytes());
		}
		shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
		upload.getNbBar().nbRightText.performClick();
		// The upload screen's result intent is handed to the editor by hand, as a finished
		// attachment screen would return it.
		shadowOf(edit).receiveResult(attachIntent, Activity.RESULT_OK, shadowOf(upload).getResultIntent());
		return photo;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void chosenReceiversAndAFileAreSentToTheReceiversInbox() throws Exception {
		syncContacts(edit);
		EpointEditTextView receivers = (EpointEditTextView) edit.findViewById(R.id.etReceiver);
		tap(edit.findViewById(R.id.ibReceiver));
		choose("李娜", "王强");
		assertEquals(2, receivers.getGuidList().size());
		// select the second person's chip (each chip has a row here) and delete it: the first stays
		String kept = receivers.getGuidList().get(0);
		// Counting from the end, the second-to-last child holds the second chip's row; the chip
		// itself is the first child of its first child.
		android.view.ViewGroup row = (android.view.ViewGroup) receivers.getChildAt(receivers.getChildCount() - 2);
		((android.view.ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
		// A DEL key down and up on the selected chip removes just that person.
		receivers.onKey(receivers, KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		receivers.onKey(receivers, KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		assertEquals(Arrays.asList(kept), receivers.getGuidList());
		// the picker opens again with that person still chosen
		tap(edit.findViewById(R.id.ibReceiver));
		Intent again = TestSupport.nextStarted();
		// The picker's CheckObjct map is keyed by guid and still holds the kept person.
		assertEquals(kept, ((HashMap<String, Object>) again.getSerializableExtra("CheckObjct")).keySet().iterator().next());
		tap(edit.findViewById(R.id.ibCC));
		choose("陈静");

		File photo = attachPhoto();

		((EditText) edit.findViewById(R.id.etSubject)).setText("季度总结");
		((EditText) edit.findViewById(R.id.etContent)).setText("请查收");
		edit.getNbBar().nbRightText.performClick();
		assertEquals("邮件发送成功!", TestSupport.waitForToast());
		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		JsonObject mail;
		synchronized (server.data()) {
			mail = server.data().find("mails", "Subject", "季度总结");
			// To holds only the kept guid and Cc the chosen person; the attachment's server name
			// equals the photo's file name.
			assertEquals("[\"" + kept + "\"]", mail.get("To").toString());
			assertEquals("[\"u-chenjing\"]", mail.get("Cc").toString());
			assertEquals(photo.getName(), server.data().file(mail.getAsJsonArray("Attach").get(0).getAsString()).name);
		}

		// the receiver finds it in the inbox
		MOACommonAction.quitLogin();
		// Which person was kept depends on picker order, so the test logs in as whichever one it
		// was.
		TestSupport.loginOA(kept.equals("u-lina") ? "lina" : "wangqiang", "111111");
		MOAMailListActivity list = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), MOAMailListActivity.class));
		TestSupport.waitFor(() -> TestSupport.visibleTexts(list.findViewById(R.id.lv)).contains("季度总结"));
	}

	@Test
	public void sendIsRefusedWithoutReceiverOrSubject() {
		((EditText) edit.findViewById(R.id.etSubject)).setText("无收件人");
		edit.getNbBar().nbRightText.performClick();
		assertEquals("请选择收件人!", TestSupport.waitForToast());
		syncContacts(edit);
		tap(edit.findViewById(R.id.ibReceiver));
		choose("李娜");
		((EditText) edit.findViewById(R.id.etSubject)).setText("  ");
		edit.getNbBar().nbRightText.performClick();
		assertEquals("主题不能为空!", TestSupport.waitForToast());
		assertTrue(!edit.isFinishing());
		synchronized (server.data()) {
			// The count of 5 shows that neither refused send wrote a mail to the server.
			assertEquals(5, server.data().all("mails").size());
		}
	}

	@Test
	public void anAttachmentThatCannotBeUploadedStopsTheSend() throws Exception {
		syncContacts(edit);
		tap(edit.findViewById(R.id.ibReceiver));
		choose("李娜");
		attachPhoto();
		((EditText) edit.findViewById(R.id.etSubject)).setText("季度总结");
		// Stopping the server before sending makes the upload fail; the send stops and the screen
		// stays open.
		server.stop();
		edit.getNbBar().nbRightText.performClick();
		assertEquals("附件上传失败!", TestSupport.waitForToast());
		assertTrue(!edit.isFinishing());
	}
}
