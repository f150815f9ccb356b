package com.quaralia.frame.core.download;

/**
 * 下载过程回调(在下载线程中调用)
 */
public interface FrmDownLoadListener {

	/**
	 * 开始下载，fileSize为文件总大小(未知时为-1)
	 */
	void onStart(long downloadId, int fileSize);

	/**
	 * 下载进度
	 */
	void onPercent(long downloadId, int downloadSize, int fileSize);

	/**
	 * 下载完成，localPath为本地文件路径
	 */
	void onFinish(long downloadId, String localPath);

	/**
	 * 下载已暂停
	 */
	void onPause(long downloadId);

	/**
	 * 下载失败
	 */
	void onError(long downloadId, String errorMsg);
}
