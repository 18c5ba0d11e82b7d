/*
 * Holds the data items for a TagFlowLayout and builds a tag view for each position.
 * notifyDataChanged tells the attached layout to rebuild. setDatas alone does not rebuild, so call
 * notifyDataChanged after it.
 */
package com.torvaria.app.go.views.flowlayout;

import android.view.View;

import java.util.List;

/**
 * TagFlowLayout的适配器
 */
public abstract class TagAdapter<T> {

	interface OnDataChangedListener {
		void onChanged();
	}

	private List<T> mTagDatas;
	private OnDataChangedListener mOnDataChangedListener;

	public TagAdapter(List<T> datas) {
		mTagDatas = datas;
	}

	public void setDatas(List<T> datas) {
		mTagDatas = datas;
	}

	void setOnDataChangedListener(OnDataChangedListener listener) {
		mOnDataChangedListener = listener;
	}

	public int getCount() {
		return mTagDatas == null ? 0 : mTagDatas.size();
	}

	public T getItem(int position) {
		// Call only with positions below getCount.
		return mTagDatas.get(position);
	}

	/**
	 * 数据变化后重建标签
	 */
	public void notifyDataChanged() {
		if (mOnDataChangedListener != null) {
			mOnDataChangedListener.onChanged();
		}
	}

	public abstract View getView(FlowLayout parent, int position, T t);
}
