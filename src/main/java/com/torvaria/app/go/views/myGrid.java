/*
 * Adds nothing to ExpandGridView, so the grid can be referenced under this name in layouts and
 * code.
 */
package com.torvaria.app.go.views;

import android.content.Context;
import android.util.AttributeSet;

import com.torvaria.app.go.easemob.go.widget.ExpandGridView;

/**
 * 即ExpandGridView（显示全部行的GridView），布局和代码以此名引用
 */
public class myGrid extends ExpandGridView {

	public myGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
