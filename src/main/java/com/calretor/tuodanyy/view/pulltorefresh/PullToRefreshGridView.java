/*
 * Adapts a GridView to PullToRefreshBase by reporting whether the grid rests at its first or last
 * row; an empty grid counts as both.
 */
package com.calretor.tuodanyy.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 可下拉刷新/上拉加载的GridView, 布局属性(numColumns等)交给GridView
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		return new GridView(context, attrs);
	}

	@Override
	protected boolean isReadyForPullStart() {
		GridView gridView = getRefreshableView();
		if (gridView.getCount() == 0) {
			return true;
		}
		View first = gridView.getChildAt(0);
		// getChildAt(0) is the first visible cell: it must be position 0 and not scrolled above
		// the top padding.
		return gridView.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= gridView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		GridView gridView = getRefreshableView();
		if (gridView.getCount() == 0) {
			return true;
		}
		View last = gridView.getChildAt(gridView.getChildCount() - 1);
		// The last visible child must be the final item, with its bottom inside the bottom
		// padding.
		return gridView.getLastVisiblePosition() == gridView.getCount() - 1 && last != null
				&& last.getBottom() <= gridView.getHeight() - gridView.getPaddingBottom();
	}
}
