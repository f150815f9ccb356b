/*
 * Shows a short toast on the application context, posting it to the main looper when called from
 * another thread. A null context or a null message shows nothing.
 */
package com.quaralia.frame.core.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 简单的短提示
 */
public class ToastUtil {

	/**
	 * 显示一条短提示；在子线程调用时转到主线程显示
	 */
	public static void toastShort(Context context, final String msg) {
		if (context == null || msg == null) {
			return;
		}
		final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
