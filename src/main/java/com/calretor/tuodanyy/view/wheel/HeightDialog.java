/*
 * Height range picker: a RangeDialog with the unlimited entry plus heights 140 to 220 cm, labelled
 * through the height unit string.
 */
package com.calretor.tuodanyy.view.wheel;

import android.content.Context;

import com.calretor.tuodanyy.R;

/**
 * 身高范围选择框(不限、140-220cm). 回调的每一端是"不限"或不带单位的身高
 */
public class HeightDialog extends RangeDialog {

	public HeightDialog(Context context, String from, String to, OnHeightSelectedListener listener) {
		super(context, "身高", 140, 220, R.string.body_height_with_unit, from, to, listener);
	}

	public interface OnHeightSelectedListener extends OnRangeSelectedListener {
	}
}
