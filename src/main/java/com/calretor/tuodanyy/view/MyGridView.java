/*
 * A GridView that measures to the full height of all its rows, so it can sit inside a scrolling
 * parent without scrolling internally.
 */
package com.calretor.tuodanyy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {
	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// 展开全部高度，不在内部滚动
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The top two bits of a measure spec hold the mode, so MAX_VALUE >> 2 is the largest size
		// that fits. AT_MOST then lets the grid take the height of every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
