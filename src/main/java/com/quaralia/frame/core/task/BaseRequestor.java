package com.quaralia.frame.core.task;

import android.os.Handler;
import android.os.Looper;

/**
 * 异步请求：execute()在后台线程执行，结果在主线程交给refreshHandler
 */
public abstract class BaseRequestor {

	public RefreshHandler refreshHandler;

	public abstract Object execute();

	public void start() {
		final Handler handler = new Handler(Looper.getMainLooper());
		BaseTask.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Object result = null;
				try {
					result = execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Object obj = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (refreshHandler != null) {
							refreshHandler.refresh(obj);
						}
					}
				});
			}
		});
	}

	public interface RefreshHandler {
		void refresh(Object obj);
	}
}
