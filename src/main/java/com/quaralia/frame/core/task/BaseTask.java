/*
 * Runs execute on a shared cached thread pool and posts the result, with the task id, to the
 * callback on the main looper.
 */
package com.quaralia.frame.core.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步任务：execute()在后台线程执行，结果在主线程交给回调
 */
public abstract class BaseTask {

	/**
	 * Shared by every task; a cached pool creates threads as needed and reuses idle ones.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	private final int taskId;
	private final BaseTaskCallBack callBack;

	public BaseTask(int taskId, BaseTaskCallBack callBack) {
		this.taskId = taskId;
		this.callBack = callBack;
	}

	public abstract Object execute();

	public void start() {
		final Handler handler = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// An exception from execute is printed and reaches the callback as a null result.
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
						if (callBack != null) {
							callBack.refresh(taskId, obj);
						}
					}
				});
			}
		});
	}

	public interface BaseTaskCallBack {
		void refresh(int taskId, Object obj);
	}
}
