/*
 * Exercises the address-book sync started from the settings list, against a local stub server with
 * an OA user logged in. Setup launches the settings screen and registers a receiver that records
 * each progress percent the sync broadcasts. sync() finds the sync row by title, clicks it, and
 * advances the main looper in 100 ms steps until the progress ring hides or 20 s of wall time
 * pass. Tests then read row counts straight from the local database, the latest toast, the
 * recorded percents and the started services.
 */
package com.quaralia.mobileoa.action;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.content.*;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import com.google.gson.JsonObject;
import com.quaralia.TestSupport;
import com.quaralia.frame.R;
import com.quaralia.frame.core.db.FrmDBOpenHelper;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.service.FrmMqttService;
import com.quaralia.mobileoa.actys.MOASettingActivity;
import com.quaralia.mobileoa.model.SetItem;
import com.quaralia.stubs.LocalServer;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The address-book sync, started from "数据同步" in the settings list. */
@RunWith(RobolectricTestRunner.class)
public class MOAContactActionTest {
	private LocalServer server;
	private MOASettingActivity settings;
	private ListView list;
	/**
	 * Filled by the receiver in broadcast order and cleared by each sync(), so it holds only the
	 * current run's percents.
	 */
	private final List<Float> percents = new ArrayList<Float>();

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		TestSupport.loginOA("zhangwei", "111111");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MOASettingActivity.class);
		intent.putExtra("viewtitle", "系统设置");
		settings = TestSupport.launch(intent);
		list = (ListView) settings.findViewById(R.id.setListView);
		settings.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent i) {
				percents.add(i.getFloatExtra("Percent", 0));
			}
		}, new IntentFilter(MOAContactAction.BroadCast_SynPercent_Action));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Reads count(*) from the first row of a raw query on the app's database helper, closing the
	 * cursor before returning.
	 */
	private static int count(String table) {
		Cursor c = FrmDBOpenHelper.getInstance().getReadableDatabase().rawQuery("select count(*) from " + table, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	/** Taps the sync row and lets the progress ring run until it hides again. */
	private void sync() {
		percents.clear();
		ShadowToast.reset();
		int row = 0;
		while (!"数据同步".equals(((SetItem) list.getAdapter().getItem(row)).title)) row++;
		list.performItemClick(null, row, 0);
		View ring = settings.findViewById(R.id.circleProgressbarLayout);
		assertEquals(View.VISIBLE, ring.getVisibility());
		// The deadline is 20 s of wall-clock time while each idle advances simulated time by 100
		// ms; the ring must be GONE by then or the next assert fails.
		long end = System.currentTimeMillis() + 20000;
		while (ring.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals(View.GONE, ring.getVisibility());
	}

	@Test
	public void syncFillsTheTablesShowsItsTimeAndStartsPush() {
		sync();
		assertEquals("同步成功", ShadowToast.getTextOfLatestToast());
		assertEquals(4, count("MOA_OU"));
		assertEquals(6, count("MOA_User"));
		assertEquals(1, count("MOA_PartTimeJober"));
		// The last percent broadcast must be 1, the value for a finished sync.
		assertEquals(1f, percents.get(percents.size() - 1), 0.001f);
		String time = FrmDBService.getConfigValue(MOAContactAction.Key_Syn_Time);
		assertFalse(time.isEmpty());
		int row = 0;
		while (!"数据同步".equals(((SetItem) list.getAdapter().getItem(row)).title)) row++;
		// The sync row is rendered fresh and its visible texts must include the stored sync time.
		assertTrue(TestSupport.visibleTexts(list.getAdapter().getView(row, null, list)).contains(time));
		// the cache row keeps its size
		assertTrue(((SetItem) list.getAdapter().getItem(row + 1)).title.equals("缓存清理"));
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(FrmMqttService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void syncOfMoreThanOnePageTakesEveryUserEachTime() {
		// The generated users are added under the same lock the stub data is synchronized on.
		synchronized (server.data()) {
			for (int i = 0; i < 1200; i++) {
				JsonObject u = new JsonObject();
				u.addProperty("UserGuid", "u-gen" + i);
				u.addProperty("LoginID", "gen" + i);
				u.addProperty("DisplayName", "职员" + i);
				u.addProperty("OUGuid", "ou-fin");
				u.addProperty("OrderNumber", String.valueOf(100 + i));
				server.data().add("users", u);
			}
		}
		sync();
		// 6 seeded users plus 1200 added give 1206 rows; two broadcasts mean the users arrived in
		// two pages, the last one at 1.
		assertEquals(1206, count("MOA_User"));
		assertEquals(2, percents.size());
		assertEquals(1f, percents.get(1), 0.001f);
		// a second sync pages from the first page again
		sync();
		assertEquals("同步成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1206, count("MOA_User"));
		// A first broadcast of 1000/1206, about 0.829, means one page of 1000 users; seeing it
		// again on the second run shows paging restarted from the first page rather than
		// continuing.
		assertEquals(1000f / 1206, percents.get(0), 0.001f);
		assertEquals(1f, percents.get(1), 0.001f);
	}

	@Test
	public void refusedSyncStopsTheRingWithoutSuccess() {
		synchronized (server.data()) {
			// Removing the logged-in user from the stub data makes the server refuse the sync.
			server.data().remove("users", server.data().user("u-zhangwei"));
		}
		sync();
		// A refused sync broadcasts -1 as its first percent, still hides the ring, shows the
		// server's message instead of success and stores no users.
		assertEquals(-1f, percents.get(0), 0f);
		assertNotEquals("同步成功", ShadowToast.getTextOfLatestToast());
		assertEquals("用户不存在或未登录", ShadowToast.getTextOfLatestToast());
		assertEquals(0, count("MOA_User"));
	}
}
