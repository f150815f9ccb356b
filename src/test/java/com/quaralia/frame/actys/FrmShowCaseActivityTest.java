/*
 * Opens the showcase the way the module grid does and taps every one of its 23 rows. For each row
 * it builds the demo activity that was started and checks that the row did not report a missing
 * page. Rows that name a fragment must show that fragment with a view. Web demos must load the
 * bundled index page, and native ones must carry the row's title. Two demos get extra checks: the
 * navigation switcher, and round images loaded from local files.
 */
package com.quaralia.frame.actys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.quaralia.TestSupport;
import com.quaralia.frame.R;
import com.quaralia.mobileoa.actys.MOABaseFragment;
import com.quaralia.stubs.LocalServer;
import com.quaralia.webloader.view.EJSFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class FrmShowCaseActivityTest {

	private LocalServer server;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		// remote images fail at once instead of reaching out
		ImageLoader.getInstance().denyNetworkDownloads(true);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void everyRowOpensItsDemo() throws Exception {
		// opened from the module grid by the module list's class name, titled with its name
		JsonObject module = server.data().find("modules", "moduleId", "showcase");
		// The module list on the server supplies the activity's class name and title, just as the
		// grid would use them.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), Class.forName(module.get("className").getAsString()))
				.putExtra("viewtitle", module.get("moduleName").getAsString());
		ListView rows = (ListView) TestSupport.launch(open).findViewById(R.id.listCase);
		assertEquals(23, rows.getAdapter().getCount());

		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Each row's toast is judged on its own, so the toast from the previous row is cleared
			// first.
			ShadowToast.reset();
			rows.performItemClick(null, i, 0);
			Intent next = TestSupport.nextStarted();
			Activity demo = TestSupport.launch(next);
			assertNotEquals("row " + i, "页面不存在", ShadowToast.getTextOfLatestToast());
			String name = next.getStringExtra("fragment");
			// A row without a fragment extra opens a standalone activity, so only the launch check
			// applies to it.
			if (name == null) {
				continue;
			}
			Fragment fragment = demo.getFragmentManager().findFragmentById(R.id.frm_case_content_frg);
			assertEquals(name, fragment.getClass().getName());
			assertNotNull(name, fragment.getView());
			if (fragment instanceof EJSFragment) {
				// The shadow WebView records the last URL passed to it.
				assertEquals("file:///android_asset/index.html",
						shadowOf(((EJSFragment) fragment).wv).getLastLoadedUrl());
			} else if (fragment instanceof MOABaseFragment) {
				assertEquals(next.getStringExtra("viewtitle"),
						((MOABaseFragment) fragment).getNbBar().nbTitle.getText().toString());
			}
			if (name.endsWith("SMPNavigationFragment")) {
				assertSwitches(fragment);
			}
			if (name.endsWith("SMPRoundImageCaseFragment")) {
				assertLoaded(fragment, R.id.ivItem3);
				assertLoaded(fragment, R.id.ivItem4);
			}
		}
	}

	/** Each button shows its list in the frame and hides the other, whichever was added first. */
	private static void assertSwitches(Fragment navigation) {
		// Tapping btn2, then btn1, then btn2 again covers both orders. The second btn2 tap checks
		// that the notice list comes back after mail was shown.
		int[] taps = { R.id.btn2, R.id.btn1, R.id.btn2 };
		for (int tap : taps) {
			navigation.getView().findViewById(tap).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			boolean mail = tap == R.id.btn1;
			// The mail fragment may not exist before btn1 is first tapped. A null fragment
			// therefore counts as not shown, while notice is expected to exist from the start.
			assertEquals(mail, navigation.getFragmentManager().findFragmentByTag("mail") != null
					&& navigation.getFragmentManager().findFragmentByTag("mail").isVisible());
			assertEquals(!mail, navigation.getFragmentManager().findFragmentByTag("notice").isVisible());
		}
	}

	/** The local image shows in place of the placeholder. */
	private static void assertLoaded(Fragment fragment, int id) {
		final ImageView image = (ImageView) fragment.getView().findViewById(id);
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return image.getDrawable() != null;
			}
		});
		// Robolectric describes a decoded bitmap by the resource it came from. A description
		// naming the placeholder means the real image never replaced it.
		String bitmap = shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getDescription();
		assertFalse(bitmap, bitmap.contains("img_man_head_bg"));
	}
}
