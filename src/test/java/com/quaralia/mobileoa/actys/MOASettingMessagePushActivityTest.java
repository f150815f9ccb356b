/*
 * Checks the message-push settings screen. Each switch stores a config value, the push action
 * reads those values back as enabled or disabled, and a reopened screen shows the stored state.
 * Turning notifications off hides the sub-settings, and turning them back on shows them again.
 */
package com.quaralia.mobileoa.actys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import com.quaralia.TestSupport;
import com.quaralia.frame.R;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.mobileoa.action.MOAMessagePushAction;
import com.quaralia.mobileoa.model.MOASetMessagePushModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MOASettingMessagePushActivityTest {

	/**
	 * Needs no server or login; each call is a fresh launch that reads its switches from the
	 * config store.
	 */
	static MOASettingMessagePushActivity open() {
		return TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), MOASettingMessagePushActivity.class)
				.putExtra("viewtitle", "消息推送"));
	}

	static Switch sw(MOASettingMessagePushActivity a, int id) {
		return (Switch) a.findViewById(id);
	}

	@Test
	public void theSwitchesAreStoredAndReadBack() {
		MOASettingMessagePushActivity push = open();
		// On first use both notifications and sound start on.
		assertTrue(sw(push, R.id.switchNotify).isChecked());
		assertTrue(sw(push, R.id.switchSound).isChecked());
		sw(push, R.id.switchSound).performClick();
		sw(push, R.id.switchMicroBackReceive).performClick();
		sw(push, R.id.switchNotify).performClick();
		assertEquals(View.GONE, push.findViewById(R.id.subSetItem).getVisibility());
		// Each switch tapped once stores "1", and the read-back below reports them disabled, so
		// "1" marks a switch as off.
		assertEquals("1", FrmDBService.getConfigValue("MOAConfigKeys_MESSAGEPUSH_SET_NOTIFY"));
		assertEquals("1", FrmDBService.getConfigValue("MOAConfigKeys_MESSAGEPUSH_SET_SOUND"));
		assertEquals("1", FrmDBService.getConfigValue("MOAConfigKeys_MESSAGEPUSH_SET_MICRONEWRECEIVE"));

		MOASetMessagePushModel read = MOAMessagePushAction.getMessagePushSet();
		assertFalse(read.isNotifyEnable());
		assertFalse(read.isSoundEnable());
		// Vibration was never tapped, so it still reads as enabled.
		assertTrue(read.isVibaEnable());

		MOASettingMessagePushActivity again = open();
		assertFalse(sw(again, R.id.switchNotify).isChecked());
		assertFalse(sw(again, R.id.switchSound).isChecked());
		assertTrue(sw(again, R.id.switchViba).isChecked());
		assertEquals(View.GONE, again.findViewById(R.id.subSetItem).getVisibility());
		// Turning notifications on again shows the sub-settings and stores "0".
		sw(again, R.id.switchNotify).performClick();
		assertEquals(View.VISIBLE, again.findViewById(R.id.subSetItem).getVisibility());
		assertEquals("0", FrmDBService.getConfigValue("MOAConfigKeys_MESSAGEPUSH_SET_NOTIFY"));
	}
}
