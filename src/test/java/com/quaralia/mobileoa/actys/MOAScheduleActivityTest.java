package com.quaralia.mobileoa.actys;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import com.quaralia.TestSupport;
import com.quaralia.frame.core.date.DateUtil;
import com.quaralia.mobileoa.model.MOAScheduleModel;
import com.quaralia.stubs.LocalServer;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class MOAScheduleActivityTest {
	private LocalServer server;
	private MOAScheduleActivity screen;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		TestSupport.loginOA("zhangwei", "111111");
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MOAScheduleActivity.class);
		intent.putExtra("viewtitle", "日程安排");
		screen = TestSupport.launch(intent);
		loaded();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Lets the 500 ms reload delay pass and waits for the list request to come back. */
	private void loaded() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		TestSupport.waitFor(() -> screen.findViewById(com.quaralia.frame.R.id.frm_loading).getVisibility() != android.view.View.VISIBLE);
	}

	/** The texts of each cell or row the adapter shows. */
	private List<String> rows(ListAdapter a) {
		List<String> l = new ArrayList<String>();
		// Each view's texts are joined with "|". A calendar cell reads like "28|十八": the day
		// number, then its lunar or solar-term text.
		for (int i = 0; i < a.getCount(); i++) l.add(String.join("|", TestSupport.visibleTexts(a.getView(i, null, screen.gvCalendar))));
		return l;
	}

	/** Picks the 18th of a month in the title's date picker. */
	private void pickMonth(int year, int month) {
		screen.tvCurrentDate.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picker's month is 0-based, hence month - 1. The 18th becomes the chosen day, and its
		// entries fill the list.
		picker.updateDate(year, month - 1, 18);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		loaded();
	}

	private void addEntry(String id, String subject, String from, String to) {
		// The data's monitor is held while adding, so the change doesn't interleave with other
		// code that locks the same object.
		synchronized (server.data()) {
			// %3$s reuses the third argument, so SendTime equals FromDateTime.
			server.data().add("schedules", com.google.gson.JsonParser.parseString(String.format("{ActivityID:'%s',UserGuid:'u-zhangwei',"
					+ "Subject:'%s',Location:'会议室',Importance:'2',FromDateTime:'%s',ToDateTime:'%s',IFNotice:'0',SendTime:'%3$s'}",
					id, subject, from, to)).getAsJsonObject());
		}
	}

	@Test
	public void pickedMonthShowsItsGridLunarDaysDotsAndTheChosenDaysList() {
		addEntry("feb-1", "节后工作部署会", "2024-02-18 09:00", "2024-02-18 10:00");
		addEntry("feb-2", "年度考核", "2024-02-26 14:00", "2024-02-27 17:00");
		pickMonth(2024, 2);

		assertEquals("2024年02月", screen.tvCurrentDate.getText().toString());
		List<String> cells = rows(screen.gvCalendar.getAdapter());
		// February 2024 starts on a Thursday and ends on a Thursday: Sunday 28 Jan to Saturday 2 Mar
		assertEquals(35, cells.size());
		// Day n of February sits at cell n + 3, because 28–31 Jan fill cells 0–3. So 18 Feb is
		// cell 21 and 27 Feb is cell 30. Leap-day 29 Feb is cell 32, which leaves 1 and 2 Mar at
		// cells 33 and 34.
		assertEquals("28|十八", cells.get(0));
		assertEquals("1|廿二", cells.get(4));
		assertEquals("4|立春", cells.get(7));
		assertEquals("9|三十", cells.get(12));
		assertEquals("10|正月", cells.get(13)); // the lunar new year shows its month
		assertEquals("19|雨水", cells.get(22));
		assertEquals("24|十五", cells.get(27));
		assertEquals("2|廿二", cells.get(34));
		// dots on the days with entries (a two-day entry dots both), the chosen day's list
		for (int i = 0; i < 35; i++) {
			// Cells 21, 29 and 30 are 18, 26 and 27 Feb.
			boolean dot = i == 21 || i == 29 || i == 30;
			android.view.View cell = screen.gvCalendar.getAdapter().getView(i, null, screen.gvCalendar);
			assertEquals("cell " + i, dot, cell.findViewById(com.quaralia.frame.R.id.ivPoint).getVisibility() == android.view.View.VISIBLE);
		}
		// Only the 18 Feb entry is listed, because the pick chose the 18th.
		assertEquals(1, screen.lv.getAdapter().getCount());
		assertTrue(rows(screen.lv.getAdapter()).get(0).contains("节后工作部署会"));

		screen.onGVItemClick(screen.gvCalendar, null, 30, 0); // 27 Feb, inside the two-day entry
		assertTrue(rows(screen.lv.getAdapter()).get(0).contains("年度考核"));
		// This goes through the grid's click listener. Cell 23 is 20 Feb, a day with no entry, so
		// the list empties.
		screen.gvCalendar.performItemClick(null, 23, 0); // 20 Feb: nothing
		assertEquals(0, screen.lv.getAdapter().getCount());
	}

	@Test
	public void swipeAndOutsideDaysChangeMonthAndBackToTodayReturns() {
		String month = DateUtil.convertDate(new Date(), "yyyy年MM月");
		assertEquals(month, screen.tvCurrentDate.getText().toString());
		assertTrue(rows(screen.gvCalendar.getAdapter()).toString().contains("今天"));
		assertTrue(rows(screen.lv.getAdapter()).toString().contains("第三季度工作会议"));

		pickMonth(2024, 12);
		swipe(300, 100); // to the left: the next month, across the year
		assertEquals("2025年01月", screen.tvCurrentDate.getText().toString());
		// Two rightward swipes step back twice, from January 2025 to November 2024.
		swipe(100, 300);
		swipe(100, 300);
		assertEquals("2024年11月", screen.tvCurrentDate.getText().toString());
		// the first cell is 27 October: tapping it moves there
		screen.gvCalendar.performItemClick(null, 0, 0);
		// Tapping a day from the previous month switches to that month, which reloads the same way
		// a pick does.
		loaded();
		assertEquals("2024年10月", screen.tvCurrentDate.getText().toString());

		screen.ivBacktoday.performClick();
		loaded();
		assertEquals(month, screen.tvCurrentDate.getText().toString());
		assertTrue(rows(screen.lv.getAdapter()).toString().contains("第三季度工作会议"));
	}

	/**
	 * Lays the list out on a tall enough area, opens the first row's menu, as a swipe does, and
	 * returns the menu's delete button (the menu is the row's second child).
	 */
	static android.view.View swipeOpen(com.swipemenulistview.SwipeMenuListView lv) {
		// Without measure and layout the list has no child views, so getChildAt(0) would be null.
		// 720x1200 is enough room for the first row and its menu.
		lv.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(1200, android.view.View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 720, 1200);
		assertTrue(lv.openMenu(0));
		return ((android.view.ViewGroup) ((android.view.ViewGroup) lv.getChildAt(0)).getChildAt(1)).getChildAt(0);
	}

	private void swipe(float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// Down and up come 100 ms apart at the same height, so only the horizontal distance
		// decides the direction.
		screen.gvCalendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		screen.gvCalendar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 50, 0));
	}

	@Test
	public void swipingARowAwayDeletesTheEntry() {
		// The seed entry s-1 is today's only entry before the delete.
		assertEquals("第三季度工作会议", ((MOAScheduleModel) screen.lv.getAdapter().getItem(0)).Subject);
		swipeOpen(screen.lv).performClick();
		loaded();
		// The entry is gone from the server, not only from the list.
		assertNull(server.data().find("schedules", "ActivityID", "s-1"));
		assertEquals(0, screen.lv.getAdapter().getCount());
		// the day keeps no dot
		List<String> cells = rows(screen.gvCalendar.getAdapter());
		int today = 0;
		while (!cells.get(today).startsWith("今天")) today++;
		assertEquals(android.view.View.GONE, screen.gvCalendar.getAdapter().getView(today, null, screen.gvCalendar)
				.findViewById(com.quaralia.frame.R.id.ivPoint).getVisibility());

		// an entry the server no longer has: its refusal shows and the row stays
		String now = DateUtil.convertDate(new Date(), "yyyy-MM-dd");
		// The entry is dated today so that back-to-today loads it. Its server copy is then removed
		// before the delete is tried.
		addEntry("gone", "临时会议", now + " 16:00", now + " 17:00");
		screen.ivBacktoday.performClick();
		loaded();
		assertEquals(1, screen.lv.getAdapter().getCount());
		synchronized (server.data()) {
			server.data().remove("schedules", server.data().find("schedules", "ActivityID", "gone"));
		}
		swipeOpen(screen.lv).performClick();
		assertEquals("日程不存在或已删除", TestSupport.waitForToast());
		assertEquals(1, screen.lv.getAdapter().getCount());
	}
}
