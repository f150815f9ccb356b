/*
 * Adapts a subclass's execute method to BaseTask and passes the result to refreshHandler on the
 * main thread; with no handler set, the result is dropped.
 */
package com.quaralia.frame.core.task;

/**
 * 异步请求：execute()在后台线程执行，结果在主线程交给refreshHandler
 */
public abstract class BaseRequestor {

	public RefreshHandler refreshHandler;

	public abstract Object execute();

	public void start() {
		// The task id is fixed at 0 because this callback ignores it.
		new BaseTask(0, new BaseTask.BaseTaskCallBack() {
			@Override
			public void refresh(int taskId, Object obj) {
				if (refreshHandler != null) {
					refreshHandler.refresh(obj);
				}
			}
		}) {
			@Override
			public Object execute() {
				return BaseRequestor.this.execute();
			}
		}.start();
	}

	public interface RefreshHandler {
		void refresh(Object obj);
	}
}
