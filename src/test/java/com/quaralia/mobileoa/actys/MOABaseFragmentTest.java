/*
 * Checks that a fragment hosted in FrmCaseContentActivity has its page placed inside the
 * frm_content container. The test covers two kinds of page: a web fragment whose page comes from a
 * layout, with its injected views bound, and a photo fragment whose page is a single grid view.
 * showcaseDemo builds each host screen the same way, so both cases run through the full activity
 * lifecycle.
 */
package com.quaralia.mobileoa.actys;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import com.quaralia.frame.R;
import com.quaralia.frame.actys.FrmCaseContentActivity;
import com.quaralia.mobileoa.utils.FrmSelectPhotosFragment;
import com.quaralia.webloader.view.EJSFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MOABaseFragmentTest {

	/**
	 * Sends the title, the fragment's class name and a page URL as extras, then runs the activity
	 * through setup. The fragment in frm_case_content_frg is cast to MOABaseFragment, so the class
	 * named must be a subclass.
	 */
	private static MOABaseFragment showcaseDemo(String title, String fragment) {
		FrmCaseContentActivity page = Robolectric.buildActivity(FrmCaseContentActivity.class, new Intent()
				.putExtra("viewtitle", title).putExtra("fragment", fragment)
				.putExtra("PAGE_URL", "file:///android_asset/index.html")).setup().get();
		return (MOABaseFragment) page.getFragmentManager().findFragmentById(R.id.frm_case_content_frg);
	}

	@Test
	public void setLayoutPutsThePageUnderTheNavBarAndBindsItsViews() {
		// a layout id: the web page's injected views are the ones in its page
		EJSFragment web = (EJSFragment) showcaseDemo("自定义EJS API", EJSFragment.class.getName());
		assertNotNull(web.wv);
		// The injected wv field is the same view found inside the page, so binding ran against the
		// page that was placed.
		assertSame(web.getRootView().findViewById(R.id.wv), web.wv);
		// The page's parent is the frm_content container of the fragment's own view, which shows
		// the page sits under the bar.
		assertSame(web.getView().findViewById(R.id.frm_content), web.getRootView().getParent());

		// a view: the photo grid is the page
		FrmSelectPhotosFragment photos = (FrmSelectPhotosFragment) showcaseDemo("多图片选择以及预览",
				"com.quaralia.frame.smp.SMPSelectPhotosFragment");
		// Here the grid itself is the root view, so there is no extra layout around it.
		assertSame(photos.noScrollgridview, photos.getRootView());
		assertSame(photos.findViewById(R.id.frm_content), photos.getRootView().getParent());
	}
}
