/*
 * Tests the contacts tab of the main screen against a local server. Setup logs in, fills the
 * address book through MOAContactAction's sync, then opens the tab whose title is 通讯录 and keeps
 * its fragment and list. The tests cover four areas: the department tree with its back button, the
 * people view grouped by initial with its letter bar, how a part-time post with no synced user is
 * handled, and the search screen with per-user history and voice input. Rows are read back as
 * joined visible texts, so assertions compare plain strings.
 */
package com.quaralia.mobileoa.frgs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;
import com.quaralia.TestSupport;
import com.quaralia.frame.R;
import com.quaralia.frame.actys.common.EpointCommonSearchActivity;
import com.quaralia.frame.core.db.FrmDBOpenHelper;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.mobileoa.action.MOAContactAction;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.actys.MOAContactsDetailActivity;
import com.quaralia.mobileoa.actys.MOAMainActivity;
import com.quaralia.mobileoa.adapter.MOASortAdapter;
import com.quaralia.mobileoa.utils.SideBar;
import com.quaralia.stubs.LocalServer;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import java.util.*;

/** The contacts tab of the main screen: browsing and searching the synced address book. */
@RunWith(RobolectricTestRunner.class)
public class FrmContactsFragmentTest {
	private LocalServer server;
	private FrmContactsFragment contacts;
	private ListView lv;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		TestSupport.loginOA("zhangwei", "111111");
		// The address book must be filled before the main screen opens, because the tab reads it
		// from the database.
		syncContacts();
		MOAMainActivity main = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), MOAMainActivity.class));
		FrmMainTabbarFragment tabs = FrmMainTabbarFragment.mainTabbarFragment;
		// The tab is looked up by its title rather than a fixed index.
		int tab = java.util.Arrays.asList(FrmMainTabbarFragment.Titles).indexOf("通讯录");
		((android.view.ViewGroup) tabs.getView().findViewById(R.id.frm_main_tabbar)).getChildAt(tab).performClick();
		// Idling the main looper commits the tab's fragment transaction, so the lookup by tag that
		// follows can find it.
		shadowOf(Looper.getMainLooper()).idle();
		// Child fragments of the tab bar are tagged "FrmMainTab" plus the tab's index.
		contacts = (FrmContactsFragment) tabs.getChildFragmentManager().findFragmentByTag("FrmMainTab" + tab);
		lv = (ListView) contacts.getRootView().findViewById(R.id.lv);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Fills the address book tables as the settings' data sync does. */
	private static void syncContacts() {
		// A throwaway activity that has gone through setup serves as the host the sync action
		// needs.
		MOABaseActivity host = Robolectric.buildActivity(MOABaseActivity.class).setup().get();
		new MOAContactAction(host).synData();
		// The wait ends once the application has a started service queued, which the test takes as
		// the sync having finished.
		TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null);
	}

	/**
	 * Builds every row through the adapter with no recycled view, so off-screen rows are included.
	 * Each row's visible texts are joined with "|", e.g. "C|陈静|财务科:会计".
	 */
	private List<String> rows() {
		List<String> l = new ArrayList<String>();
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) l.add(String.join("|", TestSupport.visibleTexts(a.getView(i, null, lv))));
		return l;
	}

	private void tap(int row) {
		// Passes no view and an id of 0; only the position is given.
		lv.performItemClick(null, row, 0);
	}

	@Test
	public void departmentsDrillDownAndBackUpAndPeopleAreGroupedByInitial() {
		// The root level holds a single department.
		assertEquals(1, rows().size());
		assertTrue(rows().get(0).contains("政务服务中心"));
		tap(0);
		// Drilling into it gives three rows, the second being 信息科.
		assertEquals(3, rows().size());
		assertTrue(rows().get(1).contains("信息科"));
		View back = contacts.getNbBar().nbBack;
		assertEquals(View.VISIBLE, back.getVisibility());
		tap(1);
		// its people, then the part-time post
		List<String> it = rows();
		// Two members of 信息科 and then 李娜's part-time post.
		assertEquals(3, it.size());
		assertTrue(it.get(0).contains("王强") && it.get(1).contains("刘洋") && it.get(2).contains("李娜"));
		tap(0);
		Intent detail = TestSupport.nextStarted();
		assertEquals(MOAContactsDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen receives the person as a serialized HashMap under "userMap".
		assertEquals("王强", ((HashMap<?, ?>) detail.getSerializableExtra("userMap")).get("DisplayName"));
		back.performClick();
		assertEquals(3, rows().size());
		back.performClick();
		// Two backs return to the root, where the back button is hidden again.
		assertEquals(1, rows().size());
		assertEquals(View.GONE, back.getVisibility());

		// the people tab: everyone, grouped by the pinyin initial, with the letter bar
		android.view.ViewGroup seg = (android.view.ViewGroup) ((android.view.ViewGroup) contacts.getNbBar().getNBCustomView()).getChildAt(0);
		assertEquals("人员", ((android.widget.TextView) seg.getChildAt(1)).getText().toString());
		seg.getChildAt(1).performClick();
		// The people load asynchronously and replace the adapter with a MOASortAdapter.
		TestSupport.waitFor(() -> lv.getAdapter() instanceof MOASortAdapter);
		List<String> people = rows();
		// Only the first row of each initial carries the letter: 李娜 follows 刘洋 under L, so her row
		// has no "L".
		assertEquals("[C|陈静|财务科:会计, L|刘洋|信息科:科长, 李娜|综合办公室:科员, W|王强|信息科:工程师, Z|张伟|综合办公室:主任, 赵磊|财务科:出纳]",
				people.toString());
		SideBar bar = (SideBar) contacts.getRootView().findViewById(R.id.sidrbar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		bar.layout(0, 0, 40, 270); // 27 letters of 10 px
		long t = SystemClock.uptimeMillis();
		// y = 22 × 10 + 5 = 225 is the middle of the cell at index 22 in the 10 px grid; x = 20 is
		// inside the 40 px bar.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 22 * 10 + 5, 0)); // "W"
		assertEquals("W", ((android.widget.TextView) contacts.getRootView().findViewById(R.id.dialog)).getText().toString());
		// The list needs a real measure and layout before it reports which position is first
		// visible after the jump.
		lv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 720, 120);
		// Index 3 is 王强, the first W row after 陈静, 刘洋 and 李娜.
		assertEquals(3, lv.getFirstVisiblePosition());
		// Index 4 is 张伟.
		tap(4);
		assertEquals("张伟", ((HashMap<?, ?>) TestSupport.nextStarted().getSerializableExtra("userMap")).get("DisplayName"));
	}

	@Test
	public void aPartTimePostWhoseUserIsNotSyncedIsLeftOut() {
		// the sync stopped before 李娜's page of users came in; her part-time post in 信息科 did
		FrmDBOpenHelper.getInstance().getWritableDatabase().delete("MOA_User", "UserGuid = ?", new String[] { "u-lina" });
		tap(0);
		tap(1);
		List<String> it = rows();
		assertEquals(2, it.size());
		assertTrue(it.get(0).contains("王强") && it.get(1).contains("刘洋"));
	}

	@Test
	public void letterBarTouchedBeforeThePeopleHaveLoadedDoesNotCrash() {
		// the test holds the address book, so the people tab's load waits for it
		android.database.sqlite.SQLiteDatabase db = com.quaralia.frame.core.db.FrmDBOpenHelper.getInstance().getWritableDatabase();
		// An open transaction on this thread holds the database, so the people tab's load cannot
		// finish until it ends. The letter-bar touch therefore lands before any adapter is set.
		// endTransaction without setTransactionSuccessful rolls the transaction back.
		db.beginTransaction();
		try {
			android.view.ViewGroup seg = (android.view.ViewGroup) ((android.view.ViewGroup) contacts.getNbBar().getNBCustomView()).getChildAt(0);
			seg.getChildAt(1).performClick();
			SideBar bar = (SideBar) contacts.getRootView().findViewById(R.id.sidrbar);
			bar.layout(0, 0, 40, 270);
			long t = SystemClock.uptimeMillis();
			bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 22 * 10 + 5, 0));
		} finally {
			db.endTransaction();
		}
		TestSupport.waitFor(() -> lv.getAdapter() instanceof MOASortAdapter);
		// Once released, all six people load.
		assertEquals(6, lv.getAdapter().getCount());
	}

	/** Opens the search screen from the magnifier and returns it. */
	private EpointCommonSearchActivity openSearch() {
		// The right navigation button starts the search screen, whose placeholder names the
		// accepted input: a name or pinyin initials.
		contacts.getNbBar().nbRight.performClick();
		Intent intent = TestSupport.nextStarted();
		assertEquals("姓名/拼音首字母", intent.getStringExtra(EpointCommonSearchActivity.PLACEHOLDER));
		return TestSupport.launch(intent);
	}

	private static void search(EpointCommonSearchActivity s, String keyWord) {
		((EditText) s.findViewById(R.id.etKeyWord)).setText(keyWord);
		s.findViewById(R.id.btSearch).performClick();
		// The search screen closes itself once a keyword is submitted.
		assertTrue(s.isFinishing());
	}

	/**
	 * Flattens the visible texts of every history row, so the trailing clear row appears as its
	 * own entry.
	 */
	private static List<String> history(EpointCommonSearchActivity s) {
		ListView l = (ListView) s.findViewById(R.id.lv);
		List<String> words = new ArrayList<String>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) words.addAll(TestSupport.visibleTexts(l.getAdapter().getView(i, null, l)));
		return words;
	}

	@Test
	public void searchFindsByNameOrInitialsKeepsHistoryAndTakesVoice() {
		search(openSearch(), "王");
		assertEquals(1, rows().size());
		assertTrue(rows().get(0).contains("王强"));
		// Search results show the back button, as the drill-down does.
		assertEquals(View.VISIBLE, contacts.getNbBar().nbBack.getVisibility());

		search(openSearch(), "不存在的人");
		assertEquals(0, rows().size());

		// "ln" matches 李娜 by her pinyin initials.
		search(openSearch(), "ln");
		assertTrue(rows().toString(), rows().size() == 1 && rows().get(0).contains("李娜"));

		// the history, newest first, and its clear row
		EpointCommonSearchActivity s = openSearch();
		List<String> h = history(s);
		assertEquals("清除历史记录", h.get(h.size() - 1));
		assertTrue(h.containsAll(java.util.Arrays.asList("王", "不存在的人", "ln")));
		// voice input: the recognizer hands the words back into the box
		s.findViewById(R.id.ivVoice).performClick();
		// The voice button opens a dialog whose view is the EditText standing in for the
		// recognizer.
		AlertDialog voice = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(voice).getView()).setText("张伟");
		voice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the positive button's result reach the keyword box.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("张伟", ((EditText) s.findViewById(R.id.etKeyWord)).getText().toString());
		ListView hl = (ListView) s.findViewById(R.id.lv);
		// The last history row is the clear row.
		hl.performItemClick(null, hl.getAdapter().getCount() - 1, 0);
		assertEquals("[清除历史记录]", history(s).toString());
		// an empty box cancels back to the departments
		((EditText) s.findViewById(R.id.etKeyWord)).setText("");
		s.findViewById(R.id.btSearch).performClick();
		assertTrue(rows().get(0).contains("政务服务中心"));
		assertEquals(View.GONE, contacts.getNbBar().nbBack.getVisibility());

		// another user has a history of their own
		search(openSearch(), "刘");
		// Pointing the stored user guid at another user shows an empty history, so the history is
		// kept per user.
		FrmDBService.setConfigValue("MOA_KEY_UserGuid", "u-lina");
		assertEquals("[清除历史记录]", history(openSearch()).toString());
	}
}
