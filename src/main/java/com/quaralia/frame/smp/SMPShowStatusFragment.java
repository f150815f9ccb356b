/*
 * Toggles a status message from the navigation bar's right text button and attaches a toast to the
 * status icon and to its text. The button's label holds the state: "显示" means the status is
 * hidden, so a press shows it and relabels the button "隐藏".
 */
package com.quaralia.frame.smp;

import android.os.Bundle;
import android.view.View;

import com.quaralia.frame.R;
import com.quaralia.frame.actys.SMPBaseFragment;
import com.quaralia.frame.core.controls.EpointToast;

public class SMPShowStatusFragment extends SMPBaseFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getNbBar().nbRightText.setText("显示");
		getNbBar().nbRightText.setVisibility(View.VISIBLE);
		
		getStatusItem().getIvStatus().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EpointToast.showShort(getActivity(), "点击图标");
			}
		});
		
		getStatusItem().getTvStatus().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EpointToast.showShort(getActivity(), "点击文字");

			}
		});
		
	}

	@Override
	public void onNBRight() {
		super.onNBRight();

		// Compares against the label set in onActivityCreated; any other text falls into the hide
		// branch.
		if (getNbBar().nbRightText.getText().toString().equals("显示")) {
			getNbBar().nbRightText.setText("隐藏");
			showStatus(R.drawable.ico_message_bubble, "没有新消息");
		} else {
			getNbBar().nbRightText.setText("显示");
			hideStatus();
		}
	}
}
