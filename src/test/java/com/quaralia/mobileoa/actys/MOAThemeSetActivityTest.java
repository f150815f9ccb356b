/*
 * Checks the theme screen. Tapping a theme's image marks that row, stores the theme id under a
 * config key that ends in the user's guid, and restyles the navigation bar and its back icon. A
 * second user then still gets the default bar. After the first user logs in again, the main
 * screen's left menu takes that user's theme.
 */
package com.quaralia.mobileoa.actys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.quaralia.TestSupport;
import com.quaralia.frame.R;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.stubs.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MOAThemeSetActivityTest {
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

	/**
	 * Reads the resource id the drawable was made from: the background when there is one, else the
	 * ImageView's image. A view that is neither throws a ClassCastException.
	 */
	static int drawableOf(View v) {
		return shadowOf(v.getBackground() != null ? v.getBackground() : ((android.widget.ImageView) v).getDrawable()).getCreatedFromResId();
	}

	/** Each row's image and whether it carries the check mark. */
	static List<String> rows(ListView lv) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			// Each entry is the drawable's resource name, with "*" appended when the check mark is
			// visible, for example "nav_bar1*".
			l.add(RuntimeEnvironment.getApplication().getResources().getResourceEntryName(drawableOf(row.findViewById(R.id.themeBgItem)))
					+ (row.findViewById(R.id.isSelectedItem).getVisibility() == View.VISIBLE ? "*" : ""));
		}
		return l;
	}

	@Test
	public void theChosenThemeIsStoredPerUserAndTakenByNavBarAndLeftMenu() {
		MOAThemeSetActivity theme = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), MOAThemeSetActivity.class));
		ListView lv = (ListView) theme.findViewById(R.id.themeListView);
		assertEquals(6, lv.getAdapter().getCount());
		// The third row (index 2) has the nav_bar1 image. Selecting it stores "theme_red" and
		// gives the bar nav_bar1 and the back icon style 2.
		lv.getAdapter().getView(2, null, lv).findViewById(R.id.themeBgItem).performClick();
		assertEquals("[moa_nb_blue, img_navbar_black_bg, nav_bar1*, nav_bar2, nav_bar3, nav_bar4]", rows(lv).toString());
		assertEquals("theme_red", FrmDBService.getConfigValue("FrmConfigKeys_ThemeId:u-zhangwei"));
		assertEquals(R.drawable.nav_bar1, drawableOf(theme.getNbBar().root));
		assertEquals(R.drawable.ico_back_style_2, drawableOf(theme.getNbBar().nbBack));

		// A second user who has no stored theme gets the default blue bar, which shows that the
		// setting is kept per user.
		MOACommonAction.quitLogin();
		TestSupport.loginOA("lina", "111111");
		MOAThemeSetActivity other = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), MOAThemeSetActivity.class));
		assertEquals(R.drawable.moa_nb_blue, drawableOf(other.getNbBar().root));

		MOACommonAction.quitLogin();
		TestSupport.loginOA("zhangwei", "111111");
		MOAMainActivity main = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), MOAMainActivity.class));
		// Idling runs what the main screen posted while setting up, before its left menu's
		// background is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.theme_left_menu_1, drawableOf(main.findViewById(R.id.leftContent)));
	}
}
