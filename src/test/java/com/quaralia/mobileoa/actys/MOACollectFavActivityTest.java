/*
 * Tests one favourites folder opened from the folder list. The list loads a page of favourites
 * from the stub server and loads more when scrolled to its end. A search narrows it, and tapping
 * an item opens a detail screen chosen by the favourite's type. Deleting from a swipe menu removes
 * the favourite on the server. items and first read the list after loading and ignore the
 * load-more footer.
 */
package com.quaralia.mobileoa.actys;

import static com.quaralia.mobileoa.actys.MOANetDiskChildFilesActivityTest.menuButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;

import com.quaralia.TestSupport;
import com.quaralia.frame.R;
import com.quaralia.stubs.Data;
import com.quaralia.stubs.LocalServer;
import com.swipemenulistview.SwipeMenuListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MOACollectFavActivityTest {
	LocalServer server;
	MOACollectFavActivity favs;
	SwipeMenuListView lv;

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
	 * Footer rows are subtracted, so the count is only favourites.
	 */
	private int items() {
		return lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}

	/**
	 * Reads only the first attached row, so it needs a laid-out list.
	 */
	private String first() {
		return TestSupport.visibleTexts(lv.getChildAt(0)).get(0);
	}

	@Test
	public void aFoldersItemsAreListedSearchedPagedDeletedAndOpened() {
		// Locks the data the server threads also read while the favourites are added.
		synchronized (server.data()) {
			// One FavType 2 notice and, below, twenty FavType 1 mails go into fc-1. Together with
			// the seeded mail that folder then holds 22 favourites, more than one page.
			server.data().add("favorites", Data.obj("UserGuid", "u-zhangwei", "CategoryGuid", "fc-1", "FavName", "关于开展消防安全演练的通知",
					"FavType", "2", "RelationGuid", "wi-5", "CreatDate", "2000-01-02 00:00:00"));
			// n from 10 to 29 gives times from 00:10 to 00:29 on the same day.
			for (int n = 10; n < 30; n++)
				server.data().add("favorites", Data.obj("UserGuid", "u-zhangwei", "CategoryGuid", "fc-1", "FavName", "旧邮件" + n,
						"FavType", "1", "RelationGuid", "old-" + n, "CreatDate", "2000-01-01 00:" + n + ":00"));
		}
		// the folder list's tap
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MOACollectFavActivity.class);
		i.putExtra("guid", "fc-1");
		i.putExtra("viewtitle", "重要邮件");
		favs = TestSupport.launch(i);
		lv = (SwipeMenuListView) favs.findViewById(R.id.lvCollection);
		TestSupport.waitFor(() -> lv.getAdapter().getCount() > 0);
		// The first page shows 20 of the 22. Its first row is the seeded mail, not one added here.
		assertEquals(20, items());
		assertEquals("2024年度预算编制说明", first());
		// the load-more footer opens nothing
		lv.performItemClick(null, 20, 0);
		assertNull(shadowOf(favs).getNextStartedActivity());
		lv.setSelection(lv.getCount() - 1);
		TestSupport.waitFor(() -> lv.getLastVisiblePosition() == lv.getCount() - 1);
		// After scrolling to the last row, reporting an idle scroll state loads the next page,
		// bringing the list to all 22.
		favs.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestSupport.waitFor(() -> items() == 22);

		((EditText) favs.findViewById(R.id.frm_search_et)).setText("通知");
		favs.findViewById(R.id.frm_search_btn).performClick();
		TestSupport.waitFor(() -> items() == 1);
		// A FavType 2 favourite opens the web info screen with its RelationGuid as InfoGuid.
		lv.performItemClick(null, 0, 0);
		Intent web = TestSupport.nextStarted();
		assertEquals(MOAWebInfoDetailActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("wi-5", web.getStringExtra("InfoGuid"));

		((EditText) favs.findViewById(R.id.frm_search_et)).setText("预算");
		favs.findViewById(R.id.frm_search_btn).performClick();
		TestSupport.waitFor(() -> items() == 1 && first().equals("2024年度预算编制说明"));
		// The mail favourite opens the mail detail screen with its RelationGuid as MAILGUID.
		lv.performItemClick(null, 0, 0);
		Intent mail = TestSupport.nextStarted();
		assertEquals(MOAMailDetailActivity.class.getName(), mail.getComponent().getClassName());
		assertEquals("m-2", mail.getStringExtra("MAILGUID"));

		lv.openMenu(0);
		// Swipe button 0 of the one shown row deletes it. On the server only m-2 goes, and wi-5
		// stays.
		menuButton(lv, 0, 0).performClick();
		TestSupport.waitFor(() -> items() == 0);
		synchronized (server.data()) {
			assertNull(server.data().find("favorites", "RelationGuid", "m-2"));
			assertTrue(server.data().find("favorites", "RelationGuid", "wi-5") != null);
		}
	}
}
