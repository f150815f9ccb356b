/*
 * Shows a start toast and launches a download thread for one URL. Back on the main thread it opens
 * the saved file with FileOpenUtil, or shows a failure toast when the path is empty.
 */
package com.quaralia.frame.core.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.io.FileOpenUtil;

import java.io.File;

/**
 * 下载文件到指定路径，完成后打开(安装包则进入安装)：new EpointDownloader(ctx, url, savePath).start()
 */
public class EpointDownloader {

	private Context context;
	private String url;
	private String savePath;

	public EpointDownloader(Context context, String url, String savePath) {
		this.context = context;
		this.url = url;
		this.savePath = savePath;
	}

	public void start() {
		// The callback runs on the download thread, so UI work is posted to a handler bound to the
		// main looper.
		final Handler handler = new Handler(Looper.getMainLooper());
		EpointToast.showShort(context, "开始下载");
		new EpointDownloadThread(url, savePath, new EpointDownloadThread.EpointDownloadNotify() {

			@Override
			public void doAfterDownloaded(final String filePath) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (filePath.length() > 0) {
							FileOpenUtil.openFile(context, new File(filePath));
						} else {
							EpointToast.showShort(context, "下载失败");
						}
					}
				});
			}
		}).start();
	}
}
