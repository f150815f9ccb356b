/*
 * Activity for push notification settings. onCreate reads a MOASetMessagePushModel and uses it to
 * set the notify, sound, vibrate and micro-back switches. Each switch then saves its own config
 * key through MOAMessagePushAction as soon as it changes, so the screen has no save step. While
 * notifications are off, the block holding the other options is hidden. The WXX row and its two
 * divider lines are removed when the WXX mode is 0.
 */
package com.quaralia.mobileoa.actys;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.action.MOAMessagePushAction;
import com.quaralia.mobileoa.model.MOASetMessagePushModel;
import com.quaralia.mobileoa.utils.MOABaseInfo;

public class MOASettingMessagePushActivity extends MOABaseActivity {

	MOASetMessagePushModel model;

	@InjectView(R.id.switchNotify)
	Switch switchNotify;
	@InjectView(R.id.switchSound)
	Switch switchSound;
	@InjectView(R.id.switchViba)
	Switch switchViba;
	@InjectView(R.id.switchMicroBackReceive)
	Switch switchMicroBackReceive;

	@InjectView(R.id.subSetItem)
	LinearLayout subSetItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_set_messagepush);
		getNbBar().setNBTitle("推送设置");
		model = MOAMessagePushAction.getMessagePushSet();

		// All the switches are set before any listener is attached, so loading the stored values
		// writes nothing back.
		switchNotify.setChecked(model.isNotifyEnable());
		if (!model.isNotifyEnable()) {
			subSetItem.setVisibility(View.GONE);
		}
		switchSound.setChecked(model.isSoundEnable());
		switchViba.setChecked(model.isVibaEnable());
		switchMicroBackReceive.setChecked(model.isMicroBackEnable());

		switchNotify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// Hiding the secondary options does not change their stored values; they reappear
				// as they were.
				subSetItem.setVisibility(isChecked ? View.VISIBLE : View.GONE);

				MOAMessagePushAction.setSingleItem("MOAConfigKeys_MESSAGEPUSH_SET_NOTIFY",isChecked);

			}
		});
		switchSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				MOAMessagePushAction.setSingleItem("MOAConfigKeys_MESSAGEPUSH_SET_SOUND",isChecked);
			}
		});
		switchViba.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				MOAMessagePushAction.setSingleItem("MOAConfigKeys_MESSAGEPUSH_SET_VIBA",isChecked);
			}
		});
		switchMicroBackReceive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				MOAMessagePushAction.setSingleItem("MOAConfigKeys_MESSAGEPUSH_SET_MICRONEWRECEIVE",isChecked);
			}
		});

		// These three views are not injected fields, so they are looked up here by id.
		if (MOABaseInfo.isWxxEnable() == 0) {
			findViewById(R.id.rl_wxx).setVisibility(View.GONE);
			findViewById(R.id.iv_line1).setVisibility(View.GONE);
			findViewById(R.id.iv_line2).setVisibility(View.GONE);
		}
	}


}
