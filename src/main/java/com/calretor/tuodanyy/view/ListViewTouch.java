/*
 * A ListView that stops handling its own touches while a chosen view is visible. setTouchView
 * picks that view, and null restores normal behaviour.
 */
package com.calretor.tuodanyy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class ListViewTouch extends ListView {
	private View touchView;

	public ListViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewTouch(Context context) {
		super(context);
	}

	public ListViewTouch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTouchView(View touchView) {
		this.touchView = touchView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (touchView != null && touchView.getVisibility() == View.VISIBLE) {// 指定视图显示时列表不响应触摸
			// Returning false means the list does not consume the gesture, so it does not scroll
			// or select rows.
			return false;
		} else {
			return super.onTouchEvent(ev);
		}
	}
}
