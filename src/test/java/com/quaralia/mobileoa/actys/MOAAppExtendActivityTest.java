/*
 * Tests switching modules off and on from the app tab of the main screen, with a stub server
 * without broker and an OA user logged in. Setup taps the third tab-bar child and waits until the
 * icon grid has one entry per module in the stub data. open() clicks a grid item by name, stops
 * the main screen and launches the started screen; after the child screen is done, main is started
 * and resumed again and the grid is read anew.
 */
package com.quaralia.mobileoa.actys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.quaralia.TestSupport;
import com.quaralia.frame.R;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.mobileoa.adapter.MOAIconAdapter;
import com.quaralia.mobileoa.model.MOAAppConfigModel;
import com.quaralia.stubs.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MOAAppExtendActivityTest {
	private LocalServer server;
	private ActivityController<MOAMainActivity> main;
	private GridView grid;

	@Before
	public void setUp() {
		server = TestSupport.startServerWithoutBroker();
		TestSupport.loginOA("zhangwei", "111111");
		main = Robolectric.buildActivity(MOAMainActivity.class).setup();
		((ViewGroup) main.get().findViewById(R.id.frm_main_tabbar)).getChildAt(2).performClick();
		grid = (GridView) main.get().findViewById(R.id.gv);
		// The grid fills asynchronously, so the test waits until its count equals the stub's
		// module list.
		TestSupport.waitFor(() -> grid.getAdapter().getCount() == server.data().all("modules").size());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private List<String> gridNames() {
		List<String> names = new ArrayList<String>();
		for (MOAAppConfigModel m : ((MOAIconAdapter) grid.getAdapter()).list) {
			names.add(m.moduleName);
		}
		return names;
	}

	/** Opens the module's screen from the grid, the main screen going to the background meanwhile. */
	private MOABaseActivity open(String name) {
		grid.performItemClick(null, gridNames().indexOf(name), 0);
		// Pausing and stopping main before the child screen runs lets the later start and resume
		// take the same path as returning to it.
		main.pause().stop();
		return TestSupport.launch(TestSupport.nextStarted());
	}

	private static Switch switchOf(ListView list, String name) {
		// Idles first so the list has laid out its rows; only attached child rows are searched, so
		// a row scrolled out of view is not found.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.tvAppTitle)).getText().toString())) {
				return (Switch) row.findViewById(R.id.toggleApp);
			}
		}
		throw new AssertionError("no row " + name);
	}

	@Test
	public void aSwitchedOffModuleLeavesTheGridAndComesBack() {
		MOABaseActivity manage = open("模块管理");
		assertTrue(manage instanceof MOAAppExtendActivity);
		ListView list = (ListView) manage.findViewById(R.id.appList);
		// every module but the add entry, all on at first
		assertEquals(server.data().all("modules").size() - 1, list.getAdapter().getCount());
		Switch mail = switchOf(list, "电子邮件");
		assertTrue(mail.isChecked());
		mail.performClick();
		// Switching off stores "0" under a key made of the user guid followed by the module's key.
		assertEquals("0", FrmDBService.getConfigValue("u-zhangweimail"));
		manage.finish();
		main.start().resume();
		assertFalse(gridNames().contains("电子邮件"));
		// One fewer than the module count: the switched-off module has left the grid while the add
		// entry stays.
		assertEquals(server.data().all("modules").size() - 1, grid.getAdapter().getCount());

		MOABaseActivity add = open("添加应用");
		assertTrue(add instanceof MOAAppAddActivity);
		Switch again = switchOf((ListView) add.findViewById(R.id.appList), "电子邮件");
		// The add screen lists the switched-off module unchecked; switching it on there brings it
		// back to the grid after main resumes.
		assertFalse(again.isChecked());
		again.performClick();
		main.start().resume();
		assertTrue(gridNames().contains("电子邮件"));
	}
}
