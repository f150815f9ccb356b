/*
 * Tests EpointEditTextView as the receivers field of the write-mail screen. People are set the way
 * the picker's result sets them, then removed by tapping a chip and pressing delete. Typed
 * addresses are added when Enter is pressed and when focus leaves the box. The result is read
 * through getGuidList.
 */
package com.quaralia.mobileoa.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.quaralia.TestSupport;
import com.quaralia.frame.R;
import com.quaralia.mobileoa.actys.MOAMailEditActivity;
import com.quaralia.stubs.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The people field of the write-mail screen: chips for the chosen people and a box for typed addresses. */
@RunWith(RobolectricTestRunner.class)
public class EpointEditTextViewTest {
	LocalServer server;
	MOAMailEditActivity edit;
	EpointEditTextView receivers;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		TestSupport.loginOA("zhangwei", "111111");
		edit = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), MOAMailEditActivity.class).putExtra("viewtitle", "写邮件"));
		receivers = (EpointEditTextView) edit.findViewById(R.id.etReceiver);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Sets the people as the screen does with the picker's result. */
	private void choose(String... names) {
		// Uses each name as both guid and display name; the third list is all nulls, because new
		// String[n] starts with null elements.
		receivers.setUsers(new ArrayList<String>(Arrays.asList(names)), new ArrayList<String>(Arrays.asList(names)),
				new ArrayList<String>(Arrays.asList(new String[names.length])));
	}

	@Test
	public void tappedChipIsDeletedAndTheFieldKeepsItsHeight() {
		choose("u-lina", "u-wangqiang");
		int height = receivers.getLayoutParams().height;
		// Setting the same people a second time must not grow the field.
		choose("u-lina", "u-wangqiang");
		assertEquals(height, receivers.getLayoutParams().height);
		// a finger taps the second person's chip, then the delete key
		ViewGroup row = (ViewGroup) receivers.getChildAt(receivers.getChildCount() - 2);
		View chip = ((ViewGroup) row.getChildAt(0)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		chip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		chip.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		// Idling lets the tap's handling finish, so the chip is selected before the delete key
		// arrives.
		shadowOf(Looper.getMainLooper()).idle();
		receivers.onKey(receivers, KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		receivers.onKey(receivers, KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		// Only the tapped chip's person is removed.
		assertEquals(Arrays.asList("u-lina"), receivers.getGuidList());
	}

	@Test
	public void textLeftInTheBoxAfterAnEnterIsAddedWhenFocusLeaves() {
		// Makes the typing box visible.
		receivers.setVisible(true);
		EditText box = (EditText) receivers.getChildAt(receivers.getChildCount() - 1);
		box.setText("a@quaralia.cn");
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		box.requestFocus();
		box.setText("b@quaralia.cn");
		// Moving focus to the subject field adds the text still in the box, after the address
		// committed by Enter.
		edit.findViewById(R.id.etSubject).requestFocus();
		assertEquals(Arrays.asList("a@quaralia.cn", "b@quaralia.cn"), receivers.getGuidList());
	}
}
