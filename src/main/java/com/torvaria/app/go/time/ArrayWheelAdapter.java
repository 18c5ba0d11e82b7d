/*
 * Serves an array's elements to a WheelView as text, turning each element into its label with
 * toString.
 */
package com.torvaria.app.go.time;

import com.torvaria.app.go.views.WheelView;

/**
 * 数组数据的滚轮适配器
 * 
 * @param <T>
 */
public class ArrayWheelAdapter<T> implements WheelView.WheelAdapter {

	private T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		// An index outside the array yields null, and WheelView skips null rows when drawing.
		if (index >= 0 && index < items.length) {
			return items[index].toString();
		}
		return null;
	}
}
