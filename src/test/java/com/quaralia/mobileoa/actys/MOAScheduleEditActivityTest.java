/*
 * Drives the schedule edit screen through Robolectric against a local stub server with a logged-in
 * user. It covers three cases: adding an entry from the month screen, editing an existing entry
 * opened from the day list, and the refusal messages that block a save. Helpers open the month
 * screen and wait for its load, fill time fields through the date dialog and then the time dialog,
 * and save by tapping the navigation bar's right text. Results are checked in the server's stored
 * "schedules" records and in what the month screen lists after it receives the edit screen's
 * result.
 */
package com.quaralia.mobileoa.actys;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.*;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import com.google.gson.JsonObject;
import com.quaralia.TestSupport;
import com.quaralia.frame.core.date.DateUtil;
import com.quaralia.mobileoa.model.MOAScheduleModel;
import com.quaralia.stubs.LocalServer;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MOAScheduleEditActivityTest {
	/**
	 * Started fresh before each test and stopped after it; its data() is the record store the
	 * assertions read and change.
	 */
	private LocalServer server;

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
	 * Returns the month screen only after its first load has finished, so callers can read its
	 * list or tap its buttons at once.
	 */
	private MOAScheduleActivity month() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MOAScheduleActivity.class);
		intent.putExtra("viewtitle", "日程安排");
		final MOAScheduleActivity m = TestSupport.launch(intent);
		waitLoaded(m);
		return m;
	}

	/**
	 * The looper clock is moved forward first because a reload posted with a delay does not run
	 * until the clock passes it. Only then does the wait for the loading overlay to leave mean
	 * that the request has come back.
	 */
	private static void waitLoaded(final MOAScheduleActivity m) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		TestSupport.waitFor(() -> m.findViewById(com.quaralia.frame.R.id.frm_loading).getVisibility() != View.VISIBLE);
	}

	/** Taps a time field and picks the date and time in the two dialogs it opens. */
	private static void pick(View field, int y, int m, int d, int h, int min) {
		// The month argument is 1-based and is turned into the picker's 0-based month, so 3
		// becomes index 2 for March. The time dialog is read only after the date dialog's positive
		// button, because confirming the date is what opens it.
		field.performClick();
		DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dp.updateDate(y, m - 1, d);
		tap(dp, DialogInterface.BUTTON_POSITIVE);
		TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
		tp.updateTime(h, min);
		tap(tp, DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * The idle after the click runs whatever the click posted, such as the next dialog, before the
	 * caller asks for the latest dialog.
	 */
	private static void tap(android.app.AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A refused save leaves the screen open, so this helper only fits input that is expected to
	 * pass every check.
	 */
	private static void save(final MOAScheduleEditActivity edit) {
		edit.getNbBar().nbRightText.performClick();
		TestSupport.waitFor(() -> edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
	}

	@Test
	public void addFromTheMonthScreenSavesAndTheMonthReloads() {
		// The add button starts the edit screen with the "添加日程" title; the intent is launched by
		// hand, and its result is handed back further down.
		MOAScheduleActivity month = month();
		month.ivAdd.performClick();
		Intent add = TestSupport.nextStarted();
		assertEquals("添加日程", add.getStringExtra("viewtitle"));
		MOAScheduleEditActivity edit = TestSupport.launch(add);
		edit.etSubject.setText("部门例会");
		edit.etLocation.setText("二楼会议室");
		edit.etContent.setText("汇报本周工作");
		edit.tvImportance_high.performClick();
		save(edit);

		// The record is found by its subject. The high-importance button stores "2", an unset
		// notice stores "0", and the end is the start plus one hour, so a start at 09:30 gives
		// 10:30. Calendar.add also rolls the day over when the start is after 23:00.
		JsonObject s = server.data().find("schedules", "Subject", "部门例会");
		String today = DateUtil.convertDate(new Date(), "yyyy-MM-dd");
		assertEquals("二楼会议室", s.get("Location").getAsString());
		assertEquals("2", s.get("Importance").getAsString());
		assertEquals("0", s.get("IFNotice").getAsString());
		assertTrue(s.get("FromDateTime").getAsString().startsWith(today));
		Calendar c = Calendar.getInstance();
		c.setTime(DateUtil.convertString2Date(s.get("FromDateTime").getAsString(), "yyyy-MM-dd HH:mm"));
		c.add(Calendar.HOUR_OF_DAY, 1);
		assertEquals(DateUtil.convertDate(c.getTime(), "yyyy-MM-dd HH:mm"), s.get("ToDateTime").getAsString());

		// Handing RESULT_OK back to the month screen makes it reload, and the wait ends once
		// today's list shows both the seed entry and the new one.
		shadowOf(month).receiveResult(add, Activity.RESULT_OK, null);
		final MOAScheduleActivity m = month;
		TestSupport.waitFor(() -> m.lv.getAdapter().getCount() == 2);
		// today's list: the seed entry and the new one, in the order of the hour the new one starts
		Set<String> subjects = new HashSet<String>();
		// The subjects are gathered in a set, so the check passes whichever of the two rows comes
		// first.
		for (int i = 0; i < 2; i++) subjects.add(((MOAScheduleModel) m.lv.getAdapter().getItem(i)).Subject);
		assertEquals(new HashSet<String>(Arrays.asList("第三季度工作会议", "部门例会")), subjects);
	}

	@Test
	public void editFromARowKeepsPickedTimesAndUpdates() {
		// Tapping the first row opens the seed entry s-1 under the "修改日程" title. Its notice mobile
		// is filled in and its notice time is shown, because the entry has its notice on.
		MOAScheduleActivity month = month();
		month.lv.performItemClick(null, 0, 0);
		Intent intent = TestSupport.nextStarted();
		assertEquals("修改日程", intent.getStringExtra("viewtitle"));
		MOAScheduleEditActivity edit = TestSupport.launch(intent);
		assertEquals("第三季度工作会议", edit.etSubject.getText().toString());
		assertEquals("13912340001", edit.etNoticeMobile.getText().toString());
		assertEquals(View.VISIBLE, edit.tvNoticeTime.getVisibility());

		// Picking a start time here also sets the notice time to the same value.
		pick(edit.tvStartTime, 2020, 3, 5, 14, 20);
		assertEquals("2020年03月05日 14:20", edit.tvStartTime.getText().toString());
		assertEquals("2020年03月05日 14:20", edit.tvNoticeTime.getText().toString());
		// a second tap opens the pickers on the picked date and time
		edit.tvStartTime.performClick();
		// DatePicker months are 0-based, so 1 is added to get back to 3.
		DatePicker dp = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
		assertEquals("2020-3-5", dp.getYear() + "-" + (dp.getMonth() + 1) + "-" + dp.getDayOfMonth());
		tap((DatePickerDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(14, shadowOf(tp).getHourOfDay());
		assertEquals(20, shadowOf(tp).getMinute());
		// The negative button closes the time dialog without changing the times already picked.
		tap(tp, DialogInterface.BUTTON_NEGATIVE);

		// A notice 30 minutes before the start passes the rule that the notice may not come after
		// the start. The save stores FromDateTime, SendTime and the unchanged TXMobile.
		pick(edit.tvNoticeTime, 2020, 3, 5, 13, 50);
		edit.etLocation.setText("五楼大会议室");
		save(edit);
		JsonObject s = server.data().find("schedules", "ActivityID", "s-1");
		assertEquals("五楼大会议室", s.get("Location").getAsString());
		assertEquals("2020-03-05 14:20", s.get("FromDateTime").getAsString());
		assertEquals("2020-03-05 13:50", s.get("SendTime").getAsString());
		assertEquals("13912340001", s.get("TXMobile").getAsString());
	}

	@Test
	public void eachRefusalKeepsTheEntryUnsent() {
		// as the home grid's "create schedule" opens it: no date, so it starts now
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MOAScheduleEditActivity.class);
		intent.putExtra("viewtitle", "添加日程");
		MOAScheduleEditActivity edit = TestSupport.launch(intent);
		// The record count taken here must be the same at the end, after every refusal.
		int before = server.data().all("schedules").size();

		assertEquals("请输入主题!", refusal(edit));
		edit.etSubject.setText("项目评审");
		assertEquals("请输入地点!", refusal(edit));
		edit.etLocation.setText("信息科");
		// A start at 10:00 with an end at 9:00 is refused; picking 11:00 as the end then clears
		// that check.
		pick(edit.tvStartTime, 2030, 6, 1, 10, 0);
		pick(edit.tvEndTime, 2030, 6, 1, 9, 0);
		assertEquals("开始时间不能晚于结束时间!", refusal(edit));
		pick(edit.tvEndTime, 2030, 6, 1, 11, 0);

		// Turning the notice on shows the mobile field. An empty number is refused first, and then
		// "无" fails the format check.
		edit.tbNotice.performClick();
		assertEquals(View.VISIBLE, edit.etNoticeMobile.getVisibility());
		edit.etNoticeMobile.setText("");
		assertEquals("请输入号码!", refusal(edit));
		edit.etNoticeMobile.setText("无");
		assertEquals("号码格式不正确!", refusal(edit));
		edit.etNoticeMobile.setText("13912340001");
		// A notice at 10:30 is later than the 10:00 start, so the save is refused.
		pick(edit.tvNoticeTime, 2030, 6, 1, 10, 30);
		assertEquals("提醒时间不能晚于开始时间!", refusal(edit));

		// Idling runs anything the taps posted before the store is counted, so a request sent late
		// would still change the count.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before, server.data().all("schedules").size());
		assertFalse(edit.isFinishing());
	}

	/**
	 * Toasts are reset first so that an earlier refusal is not read back. If the tap shows no
	 * toast, the latest text is null.
	 */
	private static String refusal(MOAScheduleEditActivity edit) {
		ShadowToast.reset();
		edit.getNbBar().nbRightText.performClick();
		return ShadowToast.getTextOfLatestToast();
	}
}
