/*
 * Drives the navigation-bar segments demo screen under Robolectric and checks that a tap on a
 * segment and a call to clickAction both select that segment and reach the demo's callback, which
 * toasts the segment's title.
 */
package com.quaralia.frame.core.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaralia.frame.actys.FrmCaseContentActivity;
import com.quaralia.mobileoa.actys.MOABaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActionBarSegTest {

	/** The showcase's nav-bar segments demo toasts the title of the segment segAction gets. */
	@Test
	public void tapAndClickActionReachTheCallbackWithTheIndex() {
		// The intent extras choose which demo fragment the case-content activity hosts; setup()
		// takes the activity through create to resume, so the fragment is attached before the
		// lookup below.
		FrmCaseContentActivity page = Robolectric.buildActivity(FrmCaseContentActivity.class, new Intent()
				.putExtra("viewtitle", "导航栏切换按钮")
				.putExtra("fragment", "com.quaralia.frame.smp.SMPNavBarTabButtonFragment")).setup().get();
		MOABaseFragment demo = (MOABaseFragment) page.getFragmentManager()
				.findFragmentById(com.quaralia.frame.R.id.frm_case_content_frg);
		ActionBarSeg seg = (ActionBarSeg) demo.getNbBar().getNBCustomView();
		// This toast appears before any tap, so the control selects index 0 and fires the callback
		// while it is being built.
		assertEquals("create() selects the first segment", "收件箱", ShadowToast.getTextOfLatestToast());

		// The segment views sit inside the control's first child; child 1 there is the second
		// segment.
		TextView outbox = (TextView) ((ViewGroup) seg.getChildAt(0)).getChildAt(1);
		outbox.performClick();
		assertEquals("发件箱", ShadowToast.getTextOfLatestToast());
		// Selection is checked both through the control's index and on the tapped view's own
		// selected state.
		assertEquals(1, seg.getSelectedIndex());
		assertTrue(outbox.isSelected());

		seg.clickAction(0);
		assertEquals("收件箱", ShadowToast.getTextOfLatestToast());
		assertEquals(0, seg.getSelectedIndex());
		// The reset clears the earlier toast, so the null below shows that no toast was made
		// rather than matching a stale one.
		ShadowToast.reset();
		seg.clickAction(2);
		assertEquals("no segment 2: no callback", null, ShadowToast.getTextOfLatestToast());
	}
}
