/*
 * Age range picker: a RangeDialog with the unlimited entry plus ages 18 to 60, labelled through
 * the age unit string.
 */
package com.calretor.tuodanyy.view.wheel;

import android.content.Context;

import com.calretor.tuodanyy.R;

/**
 * 年龄范围选择框(不限、18-60岁). 回调的每一端是"不限"或不带单位的年龄
 */
public class AgeDialog extends RangeDialog {

	public AgeDialog(Context context, String from, String to, OnAgeSelectedListener listener) {
		super(context, "年龄", 18, 60, R.string.age_with_unit, from, to, listener);
	}

	public interface OnAgeSelectedListener extends OnRangeSelectedListener {
	}
}
