/*
 * Supplies drawables for Html image tags. Each call returns an empty placeholder at once and
 * starts an asynchronous load through Universal Image Loader. When the image arrives, it fills the
 * placeholder, scales it to the TextView's content width and resets the text so the layout is
 * redone with the real size.
 */
package com.torvaria.app.go.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html.ImageGetter;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Html中的网络图片，加载完成后刷新TextView
 */
public class URLImageParser implements ImageGetter {

	private TextView mTextView;

	public URLImageParser(TextView textView) {
		this.mTextView = textView;
	}

	@Override
	public Drawable getDrawable(String source) {
		final URLDrawable urlDrawable = new URLDrawable();
		ImageLoader.getInstance().loadImage(source, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// 按TextView宽度等比缩放
				int width = loadedImage.getWidth();
				int height = loadedImage.getHeight();
				// The content width excludes padding. Before the TextView is laid out it is 0 or
				// less, and the image then keeps its own size.
				int maxWidth = mTextView.getWidth() - mTextView.getPaddingLeft() - mTextView.getPaddingRight();
				if (maxWidth > 0 && width > maxWidth) {
					// Keeps the aspect ratio, e.g. 1000x500 in a 400 pixel width becomes 400x200.
					height = height * maxWidth / width;
					width = maxWidth;
				}
				Drawable drawable = new BitmapDrawable(mTextView.getResources(), loadedImage);
				drawable.setBounds(0, 0, width, height);
				urlDrawable.drawable = drawable;
				// The placeholder's bounds set the space the span takes, so they must match the
				// inner drawable.
				urlDrawable.setBounds(0, 0, width, height);
				// Setting the same text again forces a new layout that uses the placeholder's
				// updated bounds.
				mTextView.setText(mTextView.getText());
			}
		});
		return urlDrawable;
	}

	/**
	 * Placeholder that draws nothing until the loaded drawable is assigned.
	 */
	private static class URLDrawable extends BitmapDrawable {
		private Drawable drawable;

		@Override
		public void draw(Canvas canvas) {
			if (drawable != null) {
				drawable.draw(canvas);
			}
		}
	}
}
