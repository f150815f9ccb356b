/*
 * Static helper for showing toasts from any thread. Calls off the main thread are posted to the
 * main looper, so showNow and the shared current toast are only touched on the main thread, where
 * each new toast cancels the previous one.
 */
package com.quaralia.frame.core.controls;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 框架提示：新提示会替换还在显示的上一条，连续操作时不会排成长队
 */
public class EpointToast {
	/**
	 * The most recent toast shown, kept so the next one can cancel it.
	 */
	private static Toast current;

	public static void showShort(Context context, String msg) {
		show(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showLong(Activity activity, String msg) {
		show(activity, msg, Toast.LENGTH_LONG);
	}

	private static void show(Context context, final String msg, final int duration) {
		// A null context or message shows nothing.
		if (context == null || msg == null) {
			return;
		}
		// Uses the application context where one is available, so the toast does not hold on to an
		// Activity.
		final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			showNow(appContext, msg, duration);
		} else {
			// 子线程里调用时转到主线程
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					showNow(appContext, msg, duration);
				}
			});
		}
	}

	private static void showNow(Context context, String msg, int duration) {
		if (current != null) {
			current.cancel();
		}
		// The replaced toast is dropped, so only the newest one is ever cancellable.
		current = Toast.makeText(context, msg, duration);
		current.show();
	}
}
