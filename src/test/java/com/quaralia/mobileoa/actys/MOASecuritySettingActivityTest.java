/*
 * Tests the security screen's lock-pattern switch. Turning the switch on opens the lock pattern
 * screen, where a pattern is drawn twice and then stored; turning it off asks for the stored
 * pattern, and a wrong pattern leaves the lock and the stored pattern unchanged. The helpers tap
 * the switch, launch the started pattern screen by hand, draw by touching the grid's dots, and
 * pass that screen's result code and intent back to the settings screen, which updates the switch
 * from them.
 */
package com.quaralia.mobileoa.actys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;

import com.quaralia.TestSupport;
import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmLockPatternAction;
import com.quaralia.stubs.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import haibison.android.lockpattern.LockPatternActivity;

@RunWith(RobolectricTestRunner.class)
public class MOASecuritySettingActivityTest {
	LocalServer server;
	MOASecuritySettingActivity security;
	Switch lock;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		TestSupport.loginOA("zhangwei", "111111");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Each call launches a new screen and replaces both fields, so later helpers act on the newest
	 * screen.
	 */
	void open() {
		security = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), MOASecuritySettingActivity.class)
				.putExtra("viewtitle", "安全设置"));
		lock = (Switch) security.findViewById(R.id.swLockPattern);
	}

	/** Taps each dot of the pattern (1-9, row by row) on the lock screen's grid, then 确定. */
	static void draw(LockPatternActivity screen, String pattern) {
		View grid = screen.findViewById(R.id.lockpattern_grid);
		// A cell is a third of the grid's shorter side, and the 3x3 square is centred on the grid
		// by half the leftover space.
		float cell = Math.min(grid.getWidth(), grid.getHeight()) / 3f;
		for (char c : pattern.toCharArray()) {
			// Digit c maps to column (c-'1')%3 and row (c-'1')/3, and the dot is touched at its
			// cell's centre. For example, '5' gives column 1 and row 1, the middle cell, and '7'
			// gives column 0 and row 2.
			float x = (grid.getWidth() - 3 * cell) / 2 + cell * ((c - '1') % 3 + 0.5f);
			float y = (grid.getHeight() - 3 * cell) / 2 + cell * ((c - '1') / 3 + 0.5f);
			grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
			grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		}
		screen.findViewById(R.id.lockpattern_ok).performClick();
	}

	/** Taps the switch, draws the patterns on the lock screen it opens and hands its result back. */
	void toggleAndDraw(String... patterns) {
		lock.performClick();
		Intent intent = TestSupport.nextStarted();
		assertEquals(LockPatternActivity.class.getName(), intent.getComponent().getClassName());
		LockPatternActivity screen = TestSupport.launch(intent);
		for (String p : patterns) {
			draw(screen, p);
		}
		// The pattern screen must have finished after the drawings, so the result passed back is
		// the one it set.
		assertTrue(screen.isFinishing());
		shadowOf(security).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	@Test
	public void turningOnStoresAPatternAndTurningOffAsksForIt() {
		open();
		assertFalse(lock.isChecked());
		// Turning the lock on takes the same pattern twice, once to enter it and once to confirm
		// it.
		toggleAndDraw("1235", "1235");
		assertTrue(lock.isChecked());
		assertEquals("1235", FrmLockPatternAction.getLockPattern());

		open();
		assertTrue(lock.isChecked());
		// Opening the screen with the lock already on starts no other screen by itself.
		assertEquals(null, TestSupport.nextStarted());
		toggleAndDraw("1235");
		assertEquals("验证成功", ShadowToast.getTextOfLatestToast());
		assertFalse(lock.isChecked());
		assertFalse(FrmLockPatternAction.hasSetLockPattern());
	}

	@Test
	public void aWrongPatternKeepsTheLockOn() {
		FrmLockPatternAction.setLockPattern("1235".toCharArray());
		open();
		// Five wrong drawings end the check with a failure toast.
		toggleAndDraw("7412", "7412", "7412", "7412", "7412");
		assertEquals("手势密码验证失败", ShadowToast.getTextOfLatestToast());
		assertTrue(lock.isChecked());
		assertEquals("1235", FrmLockPatternAction.getLockPattern());
		assertEquals(null, TestSupport.nextStarted());
	}
}
