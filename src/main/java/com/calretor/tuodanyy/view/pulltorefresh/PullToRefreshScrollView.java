/*
 * Adapts a ScrollView to PullToRefreshBase and raises OnPullUpListener once each time scrolling
 * reaches the bottom.
 */
package com.calretor.tuodanyy.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 可下拉刷新/上拉加载的ScrollView, 滚动到底部时回调OnPullUpListener
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {
	private OnPullUpListener pullUpListener;
	private boolean atBottom;

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ScrollView(context) {
			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				super.onScrollChanged(l, t, oldl, oldt);
				// Each scroll change is forwarded here; this hook drives the pull-up callback.
				onInnerScrollChanged();
			}
		};
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ScrollView scrollView = getRefreshableView();
		View child = scrollView.getChildAt(0);
		// E.g. a 1500 px child in a 1000 px view is at the end once scrollY reaches 500; with no
		// child the view counts as at the end.
		return child == null || scrollView.getScrollY() >= child.getHeight() - scrollView.getHeight();
	}

	/**
	 * 每次滚动到底部回调一次
	 */
	private void onInnerScrollChanged() {
		// scrollY > 0 stops content shorter than the view from firing; atBottom keeps the last
		// state, so only the move into the bottom fires.
		boolean bottom = getRefreshableView().getScrollY() > 0 && isReadyForPullEnd();
		if (bottom && !atBottom && pullUpListener != null) {
			pullUpListener.onPullUp();
		}
		atBottom = bottom;
	}

	public void setOnPullUpListener(OnPullUpListener listener) {
		this.pullUpListener = listener;
	}

	public interface OnPullUpListener {
		void onPullUp();
	}
}
