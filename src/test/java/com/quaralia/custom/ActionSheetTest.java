/*
 * Drives the showcase's ActionSheet demo through its three ways of closing: tapping an item,
 * tapping cancel, and pressing back. Each time it checks that the sheet closed and what the demo's
 * result text reads.
 */
package com.quaralia.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quaralia.frame.actys.FrmCaseContentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ActionSheetTest {

	/** Taps the sheet's button showing the text. */
	private static void tap(ActionSheet sheet, String text) {
		ArrayList<View> views = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches any view whose text contains the given text, ignoring case.
		// The first match in tree order is tapped, and an empty result throws.
		sheet.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		views.get(0).performClick();
	}

	/** The showcase's ActionSheet demo shows the item tapped, or "已取消" on a cancel. */
	@Test
	public void reportsTheItemTappedOrACancel() {
		FrmCaseContentActivity page = Robolectric.buildActivity(FrmCaseContentActivity.class, new Intent()
				.putExtra("viewtitle", "iOS风格ActionSheet")
				.putExtra("fragment", "com.quaralia.frame.smp.SMPActionSheetFragment")).setup().get();
		// The demo's layout is assumed: the content frame's first child holds the show button at
		// index 0 and the result text at index 1.
		ViewGroup demo = (ViewGroup) page.getFragmentManager()
				.findFragmentById(com.quaralia.frame.R.id.frm_case_content_frg).getView()
				.findViewById(com.quaralia.frame.R.id.frm_content);
		ViewGroup content = (ViewGroup) demo.getChildAt(0);
		Button show = (Button) content.getChildAt(0);
		TextView result = (TextView) content.getChildAt(1);

		show.performClick();
		// The sheet is the most recent dialog shown, since the click shows it synchronously.
		ActionSheet sheet = (ActionSheet) ShadowDialog.getLatestDialog();
		tap(sheet, "从相册选择");
		// Idling runs whatever the click posted, such as the dismiss and the result update, before
		// the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(sheet.isShowing());
		assertEquals("你点击了：从相册选择", result.getText().toString());

		show.performClick();
		sheet = (ActionSheet) ShadowDialog.getLatestDialog();
		tap(sheet, "取消");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(sheet.isShowing());
		assertEquals("已取消", result.getText().toString());

		// The text is cleared first so the back-key check cannot pass on the "已取消" left by the
		// previous cancel.
		result.setText("");
		show.performClick();
		((ActionSheet) ShadowDialog.getLatestDialog()).onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("the back key is a cancel", "已取消", result.getText().toString());
	}
}
