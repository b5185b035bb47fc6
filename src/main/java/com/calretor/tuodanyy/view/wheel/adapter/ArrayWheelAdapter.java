/*
 * Wraps an array so a wheel can ask for its length and for each item's text; out-of-range indices
 * and null items give an empty text.
 */
package com.calretor.tuodanyy.view.wheel.adapter;

import android.content.Context;

/**
 * 滚轮的数组适配器
 */
public class ArrayWheelAdapter<T> {
	private Context context;
	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public CharSequence getItemText(int index) {
		if (index < 0 || index >= items.length || items[index] == null) {
			return "";
		}
		return items[index].toString();
	}
}
