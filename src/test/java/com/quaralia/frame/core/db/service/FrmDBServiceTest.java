/*
 * Checks that a config value written through FrmDBService survives closing the shared database
 * helper, and that a key never set reads as an empty string.
 */
package com.quaralia.frame.core.db.service;

import static org.junit.Assert.assertEquals;

import com.quaralia.frame.core.db.FrmDBOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrmDBServiceTest {

	@Test
	public void keepsValueAcrossReopenAndReadsEmptyWhenUnset() {
		assertEquals("", FrmDBService.getConfigValue("MOA_KEY_NeverSet"));
		FrmDBService.setConfigValue("MOA_KEY_LoginId", "zhangsan");
		// Closing the singleton helper means the read below has to reopen the database to find the
		// value.
		FrmDBOpenHelper.getInstance().close();
		assertEquals("zhangsan", FrmDBService.getConfigValue("MOA_KEY_LoginId"));
	}
}
