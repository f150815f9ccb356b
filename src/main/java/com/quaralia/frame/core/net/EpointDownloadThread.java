/*
 * Downloads one URL to a file on its own thread. It reports the saved path, or an empty string on
 * any failure, to an optional callback, and that callback runs on this background thread.
 */
package com.quaralia.frame.core.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * 下载线程：把url下载到savePath(先写临时文件，完成后改名)，
 * 结束后通过EpointDownloadNotify回调本地路径，失败时回调""
 */
public class EpointDownloadThread extends Thread {

	private String url;
	private String savePath;
	private EpointDownloadNotify downloadNotify;

	public EpointDownloadThread(String url, String savePath, EpointDownloadNotify downloadNotify) {
		this.url = url;
		this.savePath = savePath;
		this.downloadNotify = downloadNotify;
	}

	@Override
	public void run() {
		String result = download(url, savePath) ? savePath : "";
		if (downloadNotify != null) {
			downloadNotify.doAfterDownloaded(result);
		}
	}

	static boolean download(String url, String savePath) {
		HttpURLConnection conn = null;
		File file = new File(savePath);
		// Data goes to a sibling .tmp file first, so a partial download never replaces an existing
		// file at savePath.
		File temp = new File(savePath + ".tmp");
		try {
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			conn = HttpUtil.open(url);
			// Replaces the shorter read timeout set by HttpUtil.open, allowing 60 seconds between
			// reads for large bodies.
			conn.setReadTimeout(60000);
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
			// The old file is deleted before the rename so the new download takes its place; the
			// rename result decides whether the download counts as a success.
			if (file.exists()) {
				file.delete();
			}
			return temp.renameTo(file);
		} catch (Exception e) {
			e.printStackTrace();
			temp.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 下载结束回调
	 */
	public interface EpointDownloadNotify {
		/**
		 * @param filePath 下载完成的本地路径，失败时为""
		 */
		void doAfterDownloaded(String filePath);
	}
}
