/*
 * Fetches one inclusive byte range of a URL into a shared local file at that range's offset, as
 * its own thread, while FrmDownLoadThread polls isFinished and getDownloadSize. run tries a Range
 * request first and, if that throws, falls back to writing the whole response from offset 0. Both
 * loops stop early once the parent's cancelDownload flag is set.
 */
package com.quaralia.frame.core.download;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class FrmFileDownLoadThread extends Thread {
	private static final int BUFFER_SIZE = 1024;
	private URL url;
	private File file;
	private int startPosition;
	/**
	 * Next file offset to write; it advances by each read and may pass endPosition on the last
	 * read.
	 */
	private int curPosition;
	private int endPosition;
	/**
	 * The parent moves on to the next piece only once this is true.
	 */
	private boolean finished = false;
	/**
	 * Bytes of this piece written so far, capped at the range length in download206; the parent
	 * reads it each second.
	 */
	private int downloadSize = 0;
	public FrmDownLoadThread downLoadThread;

	public FrmFileDownLoadThread(URL url, File file, int startPosition, int endPosition, FrmDownLoadThread _thread) {
		this.url = url;
		this.file = file;
		this.startPosition = startPosition;
		this.curPosition = startPosition;
		this.endPosition = endPosition;
		downLoadThread = _thread;
	}

	public void run() {
		try {
			// Any exception in the range download, including a failed connection, triggers the
			// full-body fallback; if that fails too, finished stays false.
			download206();
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("tracy", String.valueOf(e.getMessage()));
			try {
				download200();
			} catch (Exception e1) {
				
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Writes the full response body from offset 0, ignoring the piece bounds, and counts every
	 * byte read.
	 */
	private void download200() throws Exception {
		byte[] buf = new byte[BUFFER_SIZE];
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setAllowUserInteraction(true);
		Log.i("tracy", "startPosition=" + startPosition + "endPosition=" + endPosition);
		int code = con.getResponseCode();
		Log.i("tracy", "getResponseCode=" + code);

		RandomAccessFile out = new RandomAccessFile(file, "rw");
		out.seek(0);

		BufferedInputStream bis = new BufferedInputStream(con.getInputStream());
		while (true) {
			int len = bis.read(buf, 0, BUFFER_SIZE);
			if (len == -1) {
				break;
			}
			out.write(buf, 0, len);
			downloadSize += len;
			if (downLoadThread.cancelDownload) {
				Log.i("tracy", "FileThread cancelDownload");
				con.disconnect();
				break;
			}
		}
		// Set after a cancel as well as at end of stream, since both leave the loop the same way.
		this.finished = true;
		bis.close();
		out.close();

		Log.i("tracy", "downloadSize=" + downloadSize + "endPosition=" + endPosition);
	}

	private void download206() throws Exception {
		byte[] buf = new byte[BUFFER_SIZE];
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setAllowUserInteraction(true);
		// Both ends are inclusive, e.g. bytes=0-5242879 asks for exactly 5242880 bytes.
		con.setRequestProperty("Range", "bytes=" + startPosition + "-" + endPosition);
		Log.i("tracy", "startPosition=" + startPosition + "endPosition=" + endPosition);
		// getResponseCode表示服务器响应状态码，一般为 200，300，400,500等
		int code = con.getResponseCode();
		Log.i("tracy", "getResponseCode=" + code);
		
		RandomAccessFile out = new RandomAccessFile(file, "rw");
		out.seek(startPosition);
		BufferedInputStream bis = new BufferedInputStream(con.getInputStream());
		// A server that ignores the range answers 200 with the whole file: the bytes before this
		// piece are skipped, so the piece's own bytes land at its offset.
		long skip = code == HttpURLConnection.HTTP_OK ? startPosition : 0;
		while (skip > 0) {
			long n = bis.skip(skip);
			if (n <= 0) {
				break;
			}
			skip -= n;
		}
		while (curPosition <= endPosition) {
			int len = bis.read(buf, 0, BUFFER_SIZE);
			if (len == -1) {
				break;
			}
			out.write(buf, 0, len);
			curPosition += len;
			// The last read may run past the range end, and only bytes up to endPosition are
			// counted: start 0, end 9 and one read of 1024 give curPosition 1024 and add 1024 -
			// 1015 + 1 = 10.
			if (curPosition > endPosition) {
				downloadSize += len - (curPosition - endPosition) + 1;
			} else {
				downloadSize += len;
			}
			if (downLoadThread.cancelDownload) {
				Log.i("tracy", "FileThread cancelDownload");
				con.disconnect();
				break;
			}
		}
		// Complete only when exactly end - start + 1 bytes were counted; a short read or a cancel
		// leaves finished false.
		if (endPosition - startPosition == downloadSize - 1) {
			this.finished = true;
			Log.i("tracy", "FileThread finished---------------------");
		}else{
			Log.i("tracy", "FileThread break---------------------");
		}
		bis.close();
		out.close();

		Log.i("tracy", "downloadSize=" + downloadSize + "endPosition=" + endPosition);
	}

	public boolean isFinished() {
		return finished;
	}

	public int getDownloadSize() {
		return downloadSize;
	}
}
