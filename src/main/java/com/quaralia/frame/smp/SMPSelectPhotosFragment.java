/*
 * Reuses the inherited photo-picking screen and, after the parent's setup, sets the static
 * SelectPhotosAction.num to 4.
 */
package com.quaralia.frame.smp;

import android.os.Bundle;

import com.quaralia.mobileoa.utils.FrmSelectPhotosFragment;
import com.selectphotos.action.SelectPhotosAction;

public class SMPSelectPhotosFragment extends FrmSelectPhotosFragment {
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		SelectPhotosAction.num = 4;
	}
}
