/*
 * Base class that keeps the owning MOABaseActivity for subclasses and provides a static log
 * writer. Log lines are queued to one shared single-thread executor. Writes therefore run off the
 * caller's thread, in the order they were submitted.
 */
package com.quaralia.mobileoa.action;

import com.quaralia.frame.core.log.LogUtil;
import com.quaralia.mobileoa.actys.MOABaseActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 业务Action基类，持有所在页面
 */
public class MOABaseAction {

	/**
	 * 日志按调用顺序在一个后台线程中写入
	 */
	private static final ExecutorService LOG_EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {

		@Override
		public Thread newThread(Runnable r) {
			// A daemon thread, so queued log writes do not keep the process alive.
			Thread t = new Thread(r, "MOALogWriter");
			t.setDaemon(true);
			return t;
		}
	});

	protected MOABaseActivity activity;

	public MOABaseAction(MOABaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * 在后台线程把"tag msg"追加到日志文件(存储目录下log/)
	 */
	public static void writeLogThread(final String tag, final String msg) {
		// The tag and message are captured as final and joined with one space when the task runs.
		LOG_EXECUTOR.execute(new Runnable() {

			@Override
			public void run() {
				LogUtil.Log2Storage(tag + " " + msg);
			}
		});
	}
}
