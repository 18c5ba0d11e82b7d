// Stand-in for the draggable grid view library's OnRearrangeListener: a child was moved.
package com.animoto.android.views;

public interface OnRearrangeListener {

	void onRearrange(int oldIndex, int newIndex);
}
