package com.torvaria.app.go.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 显示全部行、不滚动的GridView，用于嵌在列表或ScrollView中
 */
public class myGrid extends GridView {

	public myGrid(Context context) {
		super(context);
	}

	public myGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public myGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
