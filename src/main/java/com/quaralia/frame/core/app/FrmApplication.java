/*
 * Application entry point. On creation it registers itself as the global context in AppUtil and
 * then configures the shared image loader with a 20 MiB disk cache.
 */
package com.quaralia.frame.core.app;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：登记全局上下文，配置图片加载器
 */
public class FrmApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		AppUtil.setApplicationContext(this);
		// Any loader that is already initialized is destroyed first, so this configuration takes
		// effect instead of the existing one.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.diskCacheSize(20 * 1024 * 1024).build());
	}
}
