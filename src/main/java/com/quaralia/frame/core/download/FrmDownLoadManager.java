/*
 * Queues and runs downloads. FrmDownLoadModel records are given an ID and a local path, stored in
 * Frame_DownLoad, and placed in a FIFO waiting list. startWaiting moves them into the running map
 * as FrmDownLoadThreads while fewer than MAX_RUNNING are active. Thread callbacks pass through the
 * forwarder to the user listener, and the end of a download frees a slot through
 * nextDownloadModel. The running and waiting collections are only changed inside synchronized
 * methods or blocks on the manager.
 */
package com.quaralia.frame.core.download;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.db.FrmDBOpenHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * 下载管理(单例)：最多同时下载MAX_RUNNING个，其余排队；每个下载由一个FrmDownLoadThread完成，
 * 线程结束(完成/暂停/失败)时调用nextDownloadModel开始下一个。
 * 管理器向FrmDownLoadThread注册自己的监听，因此下载状态总会写入Frame_DownLoad，
 * 并转发给setDownLoadListener设置的监听。
 */
public class FrmDownLoadManager {

	/**
	 * Caps how many downloads run at once; further ones wait in order.
	 */
	private static final int MAX_RUNNING = 3;
	private static FrmDownLoadManager instance;

	/**
	 * The application context this manager belongs to; getInstance compares it to decide whether
	 * to replace the manager.
	 */
	private Context context;
	private FrmDownLoadListener downLoadListener;
	/**
	 * Threads keyed by download ID. Finished threads are pruned lazily by removeDeadThreads.
	 */
	private final Map<Long, FrmDownLoadThread> running = new HashMap<Long, FrmDownLoadThread>();
	/**
	 * FIFO queue: add() appends to the tail and poll() takes the head.
	 */
	private final LinkedList<FrmDownLoadModel> waiting = new LinkedList<FrmDownLoadModel>();
	/**
	 * The last ID handed out, used to keep IDs strictly increasing.
	 */
	private long lastDownloadId;

	/**
	 * The listener registered with FrmDownLoadThread. Each method reads the user listener into a
	 * local first, so it calls the same object it checked for null.
	 */
	private final FrmDownLoadListener forwarder = new FrmDownLoadListener() {

		@Override
		public void onStart(long downloadId, int fileSize) {
			FrmDownLoadListener l = downLoadListener;
			if (l != null) {
				l.onStart(downloadId, fileSize);
			}
		}

		@Override
		public void onPercent(long downloadId, int downloadSize, int fileSize) {
			FrmDownLoadListener l = downLoadListener;
			if (l != null) {
				l.onPercent(downloadId, downloadSize, fileSize);
			}
		}

		@Override
		public void onFinish(long downloadId, String localPath) {
			FrmDownLoadListener l = downLoadListener;
			if (l != null) {
				l.onFinish(downloadId, localPath);
			}
		}

		@Override
		public void onPause(long downloadId) {
			FrmDownLoadListener l = downLoadListener;
			if (l != null) {
				l.onPause(downloadId);
			}
		}

		@Override
		public void onError(long downloadId, String errorMsg) {
			// 线程发现本地文件被删除时只回调onError，不调用nextDownloadModel，这里统一让队列继续
			nextDownloadModel(downloadId);
			FrmDownLoadListener l = downLoadListener;
			if (l != null) {
				l.onError(downloadId, errorMsg);
			}
		}
	};

	private FrmDownLoadManager() {
		// The forwarder is registered as soon as the manager exists.
		FrmDownLoadThread.setDownloadListener(forwarder);
	}

	/**
	 * 每个应用一个管理器，上下文为应用的上下文；应用重新创建时换新的管理器，旧应用的下载停止
	 *
	 * @param context 应用上下文未设置时使用，可为null
	 */
	public static synchronized FrmDownLoadManager getInstance(Context context) {
		Context app = AppUtil.getApplicationContext();
		if (app == null && context != null) {
			app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
		// A null application context keeps any existing manager. A different context replaces it
		// after stopping the old manager's queue and threads.
		if (instance == null || (app != null && instance.context != app)) {
			if (instance != null) {
				instance.stopAll();
			}
			instance = new FrmDownLoadManager();
			instance.context = app;
		}
		return instance;
	}

	/**
	 * Threads are only flagged to cancel and may still run briefly after their entries are
	 * cleared.
	 */
	private synchronized void stopAll() {
		waiting.clear();
		for (FrmDownLoadThread thread : running.values()) {
			thread.setCancelDownload(true);
		}
		running.clear();
	}

	/**
	 * 设置下载回调(替换之前设置的)
	 */
	public void setDownLoadListener(FrmDownLoadListener listener) {
		downLoadListener = listener;
		// Re-registering the forwarder makes this manager's forwarder the one the threads report
		// to.
		FrmDownLoadThread.setDownloadListener(forwarder);
	}

	/**
	 * 当前的下载回调
	 */
	public FrmDownLoadListener getDownLoadListener() {
		return downLoadListener;
	}

	/**
	 * 新的下载ID(按时间递增，不重复)
	 */
	public synchronized long genDownloadId() {
		// Time-based, bumped when the clock has not advanced. For example, two calls within
		// millisecond 1000 return 1000 and then 1001.
		long id = System.currentTimeMillis();
		if (id <= lastDownloadId) {
			id = lastDownloadId + 1;
		}
		lastDownloadId = id;
		return id;
	}

	/**
	 * 下载。没有ID时分配ID；本地路径为fileDir(为空时为存储目录/download)下的Name(为空时取URL中的文件名)，
	 * 结果写回model的DownLoadId、Name、LocalPath。
	 * isDown为true时删除已有的本地文件重新下载；为false时已有的本地文件属于本记录则续传，
	 * 不属于本记录则换一个文件名，不覆盖。该ID已在下载或排队时不做处理。
	 */
	public void downLoad(FrmDownLoadModel model, boolean isDown) {
		if (model == null || TextUtils.isEmpty(model.Url)) {
			return;
		}
		// IDs of zero or less count as unset.
		if (model.DownLoadId <= 0) {
			model.DownLoadId = genDownloadId();
		}
		// Checked before any file or database change, so a repeated request leaves a running or
		// queued download untouched.
		if (isActive(model.DownLoadId)) {
			return;
		}
		File dir = new File(TextUtils.isEmpty(model.fileDir) ? AppUtil.getStoragePath() + "/download" : model.fileDir);
		dir.mkdirs();
		File file;
		// The file is this record's own when the stored LocalPath sits directly in the target
		// directory; paths are compared as File objects.
		boolean ownFile = !TextUtils.isEmpty(model.LocalPath) && dir.equals(new File(model.LocalPath).getParentFile());
		if (ownFile) {
			file = new File(model.LocalPath);
		} else {
			file = new File(dir, getFileName(model));
		}
		if (isDown) {
			// A fresh download deletes the old file, whether or not it belongs to this record.
			file.delete();
		} else if (!ownFile && file.exists()) {
			// Another file already uses the name, so a numbered name is chosen instead of
			// overwriting it.
			file = new File(dir, reFileName(file.getPath(), file.getName()));
		}
		model.LocalPath = file.getPath();
		model.Name = file.getName();
		// Only updates an existing row; a model without a row is not inserted here.
		saveLocation(model);
		// enqueue re-checks activity under the lock, so a call racing with this one cannot queue
		// the same ID twice.
		enqueue(model);
	}

	/**
	 * 暂停：下载中的由线程停止并回调onPause；排队中的移出队列，状态改为1
	 */
	public void pauseDownload(long downloadId) {
		FrmDownLoadModel removed = null;
		synchronized (this) {
			FrmDownLoadThread thread = running.get(downloadId);
			if (thread != null) {
				// The thread itself reports the pause, so no database write or callback happens
				// here.
				thread.setCancelDownload(true);
				return;
			}
			// Every queued entry with this ID is removed, not just the first.
			for (Iterator<FrmDownLoadModel> it = waiting.iterator(); it.hasNext();) {
				FrmDownLoadModel m = it.next();
				if (m.DownLoadId == downloadId) {
					it.remove();
					removed = m;
				}
			}
		}
		// The database write and the callback happen outside the lock. Status 1 marks the entry as
		// paused.
		if (removed != null) {
			ContentValues cv = new ContentValues();
			cv.put("Status", 1);
			FrmDBOpenHelper.getInstance().getWritableDatabase().update("Frame_DownLoad", cv, "DownloadId = ?",
					new String[] { String.valueOf(downloadId) });
			forwarder.onPause(downloadId);
		}
	}

	/**
	 * 继续下载：从已有的本地文件续传
	 */
	public void continueDownload(FrmDownLoadModel model) {
		if (model == null || model.DownLoadId <= 0 || TextUtils.isEmpty(model.Url)) {
			return;
		}
		// Without a known local path there is nothing to resume, so a normal download is started,
		// which assigns a file.
		if (TextUtils.isEmpty(model.LocalPath)) {
			downLoad(model, false);
		} else {
			// Queued straight away with the existing path; no rename or database update happens.
			enqueue(model);
		}
	}

	/**
	 * 该ID是否正在某个下载线程中下载
	 */
	public synchronized boolean hasDownloadInThread(long downloadId) {
		removeDeadThreads();
		return running.containsKey(downloadId);
	}

	/**
	 * 某个下载结束(完成、暂停或失败)，开始排队中的下一个
	 */
	public synchronized void nextDownloadModel(long downloadId) {
		// Removing an ID that is already gone changes nothing, so extra calls only try to start
		// waiting downloads.
		running.remove(downloadId);
		startWaiting();
	}

	/**
	 * 目录中已有同名文件时的新文件名：name(1).ext、name(2).ext……
	 *
	 * @param filePath 已存在的同名文件路径(取其所在目录)
	 * @param fileName 原文件名
	 */
	public static String reFileName(String filePath, String fileName) {
		File dir = new File(filePath).getParentFile();
		int dot = fileName.lastIndexOf('.');
		// A dot at index 0 or no dot means the whole name is the base. For example, "report.pdf"
		// becomes "report(1).pdf" or "report(2).pdf", and ".cfg" becomes ".cfg(1)".
		String base = dot > 0 ? fileName.substring(0, dot) : fileName;
		String ext = dot > 0 ? fileName.substring(dot) : "";
		// Counts up until a free name is found in the directory.
		for (int i = 1;; i++) {
			String name = base + "(" + i + ")" + ext;
			if (!new File(dir, name).exists()) {
				return name;
			}
		}
	}

	private synchronized boolean isActive(long downloadId) {
		removeDeadThreads();
		if (running.containsKey(downloadId)) {
			return true;
		}
		for (FrmDownLoadModel m : waiting) {
			if (m.DownLoadId == downloadId) {
				return true;
			}
		}
		return false;
	}

	private synchronized void enqueue(FrmDownLoadModel model) {
		if (isActive(model.DownLoadId)) {
			return;
		}
		// Added at the tail and started at once when a slot is free.
		waiting.add(model);
		startWaiting();
	}

	/**
	 * Not synchronized itself; every caller already holds the manager's lock.
	 */
	private void startWaiting() {
		removeDeadThreads();
		while (running.size() < MAX_RUNNING && !waiting.isEmpty()) {
			FrmDownLoadModel m = waiting.poll();
			FrmDownLoadThread thread = new FrmDownLoadThread(m.Url, m.LocalPath, m.DownLoadId);
			thread.setContext(context);
			// Recorded in running before start(), so the thread is already counted when its
			// callbacks call nextDownloadModel.
			running.put(m.DownLoadId, thread);
			thread.start();
		}
	}

	/**
	 * 去掉已结束的线程(线程结束时一般已调用nextDownloadModel)
	 */
	private void removeDeadThreads() {
		for (Iterator<FrmDownLoadThread> it = running.values().iterator(); it.hasNext();) {
			FrmDownLoadThread t = it.next();
			// Catches threads that ended without a callback freeing their slot.
			if (t.getState() == Thread.State.TERMINATED) {
				it.remove();
			}
		}
	}

	/**
	 * 文件名：Name去掉目录部分；为空时取URL路径中的文件名
	 */
	private String getFileName(FrmDownLoadModel model) {
		// Keeping only the last path element stops a Name like "a/b/c.txt" from leaving the
		// directory; it becomes "c.txt".
		String name = TextUtils.isEmpty(model.Name) ? "" : new File(model.Name).getName();
		if (name.length() == 0 || ".".equals(name) || "..".equals(name)) {
			// Uri's last path segment excludes the query. For example, ".../files/x.zip?v=1" gives
			// "x.zip".
			String segment = Uri.parse(model.Url).getLastPathSegment();
			name = segment == null ? "" : new File(segment).getName();
		}
		if (name.length() == 0 || ".".equals(name) || "..".equals(name)) {
			// The final fallback keeps names unique per ID, for example "download_1001".
			name = "download_" + model.DownLoadId;
		}
		return name;
	}

	/**
	 * 已有记录时更新其文件位置(新记录由调用方插入)
	 */
	private void saveLocation(FrmDownLoadModel model) {
		ContentValues cv = new ContentValues();
		cv.put("Name", model.Name);
		cv.put("LocalPath", model.LocalPath);
		cv.put("FileDir", model.fileDir);
		// A model with no row yet matches nothing, and the update changes no rows.
		FrmDBOpenHelper.getInstance().getWritableDatabase().update("Frame_DownLoad", cv, "DownloadId = ?",
				new String[] { String.valueOf(model.DownLoadId) });
	}
}
