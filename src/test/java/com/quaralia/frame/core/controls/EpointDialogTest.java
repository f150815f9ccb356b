/*
 * Opens the custom dialog demo twice from the nav bar's right button. It checks that the back key
 * leaves the dialog open, while confirm and cancel each dismiss it and toast their own label.
 */
package com.quaralia.frame.core.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.quaralia.TestSupport;
import com.quaralia.frame.actys.FrmCaseContentActivity;
import com.quaralia.mobileoa.actys.MOABaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EpointDialogTest {

	/** The showcase's custom dialog demo: each button closes the dialog and toasts its own label. */
	@Test
	public void buttonsCloseTheDialogAndRunTheirListeners() {
		FrmCaseContentActivity page = Robolectric.buildActivity(FrmCaseContentActivity.class, new Intent()
				.putExtra("viewtitle", "自定义Dialog")
				.putExtra("fragment", "com.quaralia.frame.smp.SMPCustomDialogFragment")).setup().get();
		MOABaseFragment demo = (MOABaseFragment) page.getFragmentManager()
				.findFragmentById(com.quaralia.frame.R.id.frm_case_content_frg);

		// The right-hand nav button shows the dialog, and ShadowDialog.getLatestDialog then
		// returns the instance just shown.
		demo.getNbBar().nbRight.performClick();
		EpointDialog dialog = (EpointDialog) ShadowDialog.getLatestDialog();
		// The check passes only if the dialog's title text is among the texts TestSupport finds
		// under the dialog's decor view.
		assertTrue(TestSupport.visibleTexts(dialog.getWindow().getDecorView()).contains("重要提醒"));
		dialog.onBackPressed();
		assertTrue("only the buttons close it", dialog.isShowing());
		dialog.findViewById(com.quaralia.frame.R.id.frm_dialog_confirm).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("确定", ShadowToast.getTextOfLatestToast());

		// A second dialog is opened because the first was dismissed; getLatestDialog now returns
		// the new one, not the closed one.
		demo.getNbBar().nbRight.performClick();
		dialog = (EpointDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(com.quaralia.frame.R.id.frm_dialog_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("取消", ShadowToast.getTextOfLatestToast());
	}
}
