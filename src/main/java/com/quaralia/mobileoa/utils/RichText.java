/*
 * setRichText parses HTML with Html.fromHtml and a UrlImageGetter, which returns an empty
 * UrlDrawable for each image at once and asks ImageLoader for the bitmap. When a bitmap arrives,
 * the listener scales it, puts it inside that placeholder and sets the text again so layout picks
 * up the new size. The richText field links both steps: a load that finishes after different HTML
 * was set is dropped.
 */
package com.quaralia.mobileoa.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 显示html文本的TextView：支持常用的html标签，&lt;img&gt;图片在后台加载，
 * 加载完成后按控件宽度缩放显示。
 */
public class RichText extends TextView {
	/**
	 * 当前显示的html；图片加载回来时若文本已被替换则不再刷新
	 */
	private String richText;

	public RichText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置html内容
	 */
	public void setRichText(String html) {
		richText = html;
		if (html == null) {
			setText("");
			return;
		}
		// Each call builds a getter bound to this html, which is the value the arrival check
		// compares with richText.
		setText(Html.fromHtml(html, new UrlImageGetter(html), null));
	}

	/**
	 * 为每个&lt;img&gt;先返回一个空的占位图，图片下载完成后填入并重新排版
	 */
	private class UrlImageGetter implements Html.ImageGetter {
		private final String html;

		UrlImageGetter(String html) {
			this.html = html;
		}

		@Override
		public Drawable getDrawable(String source) {
			final UrlDrawable urlDrawable = new UrlDrawable();
			if (source == null || source.trim().length() == 0
					|| !ImageLoader.getInstance().isInited()) {
				return urlDrawable;
			}
			ImageLoader.getInstance().loadImage(source.trim(), new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// Compared with equals, so setting identical HTML again still accepts loads
					// started by the earlier call.
					if (loadedImage == null || !html.equals(richText)) {
						return;
					}
					int width = loadedImage.getWidth();
					int height = loadedImage.getHeight();
					// 比控件可用宽度宽的图片等比缩小
					int maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
					if (maxWidth > 0 && width > maxWidth) {
						// Example: a 1200x800 image in a 600 px content width becomes 600x400;
						// integer math rounds down.
						height = height * maxWidth / width;
						width = maxWidth;
					}
					BitmapDrawable d = new BitmapDrawable(getResources(), loadedImage);
					d.setBounds(0, 0, width, height);
					urlDrawable.drawable = d;
					// The outer bounds size the image in the text; the inner ones are where the
					// bitmap is drawn.
					urlDrawable.setBounds(0, 0, width, height);
					// 重新设置同一段文本，让TextView按图片的新尺寸重新排版
					setText(getText());
				}
			});
			return urlDrawable;
		}
	}

	/**
	 * 图片占位：加载完成前大小为0，之后绘制加载到的图片
	 */
	private static class UrlDrawable extends Drawable {
		Drawable drawable;

		UrlDrawable() {
			setBounds(0, 0, 0, 0);
		}

		@Override
		public void draw(Canvas canvas) {
			if (drawable != null) {
				drawable.draw(canvas);
			}
		}

		@Override
		public void setAlpha(int alpha) {
			if (drawable != null) {
				drawable.setAlpha(alpha);
			}
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
			if (drawable != null) {
				drawable.setColorFilter(colorFilter);
			}
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}
