package com.quaralia;

import com.quaralia.frame.core.app.FrmApplication;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import butterknife.internal.DebouncingOnClickListener;

/**
 * The app's Application under test (robolectric.properties): before each test it turns ButterKnife's
 * click debounce back on, which a tap in an earlier test leaves off when Robolectric clears the main
 * looper before the re-enable runs.
 */
public class TestApp extends FrmApplication implements TestLifecycleApplication {

	@Override
	public void beforeTest(Method method) {
		try {
			// The flag is a private static field, so it is reached by reflection and set with a
			// null target.
			Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
			enabled.setAccessible(true);
			enabled.setBoolean(null, true);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
	}
}
