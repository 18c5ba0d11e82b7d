/*
 * An ImageView whose height follows the stored source aspect ratio. The width comes from the
 * parent's measure spec. Until both mWidth and mHeight are positive, normal ImageView measuring is
 * used.
 */
package com.mivanex.android.widget.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 瀑布流中的图片：宽度随父控件，高度按图片宽高比(mWidth:mHeight)计算
 */
public class STGVImageView extends ImageView {

	/** 图片原始宽、高，用于计算比例 */
	public int mWidth;
	public int mHeight;

	public STGVImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mWidth <= 0 || mHeight <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The product is taken as a long so width × mHeight cannot overflow int. For example, 540
		// × 600 / 400 = 810.
		int height = (int) ((long) width * mHeight / mWidth);
		setMeasuredDimension(width, height);
	}
}
