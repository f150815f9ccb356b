/*
 * Launches BaseWebLoader and BaseWebLoaders with different extras and checks the EJSFragment each
 * hosts in frgContent. Results are read from Robolectric's WebView shadow rather than from page
 * content: the last loaded URL shows both the page that opened and each javascript: call a tap
 * sends into it. The tests cover navigation and search bars built from extras, the progress dialog
 * tied to page start and finish, the offline case, tab fragments created on demand, and fragments
 * kept across activity recreation.
 */
package com.quaralia.webloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quaralia.TestSupport;
import com.quaralia.frame.R;
import com.quaralia.webloader.view.EJSFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseWebLoaderTest {
	/**
	 * Only recorded by the shadow WebView as a loaded URL; each tab adds a query to tell tabs
	 * apart.
	 */
	private static final String URL = "http://127.0.0.1:1/guide.html";

	/**
	 * Depth-first search for the first TextView whose whole text equals text; null when none
	 * matches.
	 */
	private static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static String last(EJSFragment f) {
		// Includes javascript: calls, so it always holds the most recent action's URL.
		return shadowOf(f.wv).getLastLoadedUrl();
	}

	private EJSFragment open(Class<? extends Activity> cls, Intent extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtras(extras);
		return (EJSFragment) TestSupport.launch(intent).getFragmentManager().findFragmentById(R.id.frgContent);
	}

	@Test
	public void showsPageAsTheExtrasAsk() {
		// A comma in PAGE_TITLE gives two segments, both asserted below; showBackButton false
		// hides back and showSearchBar true shows the search bar.
		EJSFragment f = open(BaseWebLoader.class, new Intent().putExtra("PAGE_URL", URL).putExtra("PAGE_TITLE", "办件,咨询")
				.putExtra("showBackButton", false).putExtra("nbRightText", "提交").putExtra("showSearchBar", true));
		assertEquals(URL, last(f));
		List<String> texts = TestSupport.visibleTexts(f.getView());
		assertTrue(texts.toString(), texts.contains("办件") && texts.contains("咨询") && texts.contains("提交"));
		assertEquals(View.GONE, f.getNbBar().nbBack.getVisibility());
		assertEquals(View.VISIBLE, f.findViewById(R.id.frm_search_bar).getVisibility());
		// Pull-to-refresh stays off unless asked for.
		assertFalse(f.findViewById(R.id.swipeRefreshLayout).isEnabled());

		// Tapping the second segment sends index '1' to the page.
		withText(f.getView(), "咨询").performClick();
		assertEquals("javascript:onChangeSegEJS('1')", last(f));
		f.getNbBar().nbRightText.performClick();
		assertEquals("javascript:onClickNBRightEJS()", last(f));
		((EditText) f.findViewById(R.id.frm_search_et)).setText("社保");
		f.findViewById(R.id.frm_search_btn).performClick();
		// The search text is passed to the page wrapped in double quotes.
		assertEquals("javascript:onSearchEJS(\"社保\")", last(f));

		// Calling the client directly: page start shows the progress dialog and page finish hides
		// it.
		shadowOf(f.wv).getWebViewClient().onPageStarted(f.wv, URL, null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(f.wv).getWebViewClient().onPageFinished(f.wv, URL);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void defaultsAndNoNetwork() {
		// With only URL and title, the back button shows and the search bar is gone.
		EJSFragment f = open(BaseWebLoader.class, new Intent().putExtra("PAGE_URL", URL).putExtra("PAGE_TITLE", "指南"));
		assertEquals("指南", f.getNbBar().nbTitle.getText().toString());
		assertEquals(View.VISIBLE, f.getNbBar().nbBack.getVisibility());
		assertEquals(View.GONE, f.findViewById(R.id.frm_search_bar).getVisibility());

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the fragment loads nothing, so the last URL is null and the
		// offline text is shown instead.
		shadowOf(cm).setActiveNetworkInfo(null);
		f = open(BaseWebLoader.class, new Intent().putExtra("PAGE_URL", URL));
		assertNull(last(f));
		assertTrue(TestSupport.visibleTexts(f.getView()).contains("网络不给力啊"));
	}

	@Test
	public void tabsFromPageUrls() {
		// Tab fragments are tagged with EJSFragment's class name plus the tab index.
		Intent extras = new Intent().putExtra(BaseWebLoaders.PAGE_TITLES, new String[] { "待办", "已办" })
				.putExtra(BaseWebLoaders.PAGE_URLS, new String[] { URL + "?t=1", URL + "?t=2" }).putExtra("nbRightText", "筛选");
		BaseWebLoaders activity = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), BaseWebLoaders.class).putExtras(extras));
		EJSFragment first = (EJSFragment) activity.getFragmentManager().findFragmentByTag(EJSFragment.class.getName() + 0);
		assertEquals(URL + "?t=1", last(first));
		// The second tab's fragment is not created until its tab is chosen.
		assertNull(activity.getFragmentManager().findFragmentByTag(EJSFragment.class.getName() + 1));

		withText(activity.getNbBar().root, "已办").performClick();
		// The tab switch is committed as a transaction; run it before looking the fragment up.
		activity.getFragmentManager().executePendingTransactions();
		EJSFragment second = (EJSFragment) activity.getFragmentManager().findFragmentByTag(EJSFragment.class.getName() + 1);
		assertEquals(URL + "?t=2", last(second));
		// Switching hides the first fragment and keeps it.
		assertTrue(first.isHidden());
		activity.getNbBar().nbRightText.performClick();
		// The right button talks to the page of the tab on screen.
		assertEquals("javascript:onClickNBRightEJS()", last(second));
	}

	@Test
	public void recreatedPagesKeepTheirFragments() {
		Activity page = Robolectric.buildActivity(BaseWebLoader.class, new Intent(RuntimeEnvironment.getApplication(), BaseWebLoader.class)
				.putExtra("PAGE_URL", URL)).setup().recreate().get();
		// Exactly one child after recreate, so the restored fragment is not added a second time.
		assertEquals(1, ((ViewGroup) page.findViewById(R.id.frgContent)).getChildCount());
		assertEquals(URL, last((EJSFragment) page.getFragmentManager().findFragmentById(R.id.frgContent)));

		Intent tabs = new Intent(RuntimeEnvironment.getApplication(), BaseWebLoaders.class).putExtra(BaseWebLoaders.PAGE_TITLES, new String[] { "待办", "已办" })
				.putExtra(BaseWebLoaders.PAGE_URLS, new String[] { URL + "?t=1", URL + "?t=2" });
		BaseWebLoaders activity = Robolectric.buildActivity(BaseWebLoaders.class, tabs).setup().recreate().get();
		// Pending transactions from the restore are run before checking the first tab.
		activity.getFragmentManager().executePendingTransactions();
		EJSFragment first = (EJSFragment) activity.getFragmentManager().findFragmentByTag(EJSFragment.class.getName() + 0);
		assertFalse(first.isHidden());
		assertEquals(URL + "?t=1", last(first));
	}
}
