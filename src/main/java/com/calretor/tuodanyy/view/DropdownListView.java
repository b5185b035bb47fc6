package com.calretor.tuodanyy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 顶部下拉加载更多的ListView(聊天记录). 加载提示画在列表顶部的留白里, 不占列表行
 */
public class DropdownListView extends ListView implements AbsListView.OnScrollListener {
	private RefreshListener refreshListener;
	private boolean pullRefreshEnable = false;
	private boolean refreshing = false;
	private int scrollState = SCROLL_STATE_IDLE;
	private float lastY;
	private final int originalPaddingTop;
	private final int indicatorHeight;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DropdownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		originalPaddingTop = getPaddingTop();
		float density = context.getResources().getDisplayMetrics().density;
		indicatorHeight = (int) (40 * density);
		textPaint.setTextSize(14 * density);
		textPaint.setColor(0xFF999999);
		textPaint.setTextAlign(Paint.Align.CENTER);
		setOnScrollListener(this);
	}

	public void setOnRefreshListenerHead(RefreshListener listener) {
		this.refreshListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable) {
			onRefreshComplete();
		}
	}

	/**
	 * 加载完成, 收起提示
	 */
	public void onRefreshComplete() {
		if (refreshing) {
			refreshing = false;
			setPadding(getPaddingLeft(), originalPaddingTop, getPaddingRight(), getPaddingBottom());
		}
	}

	private void startRefresh() {
		if (!pullRefreshEnable || refreshing || refreshListener == null) {
			return;
		}
		refreshing = true;
		setPadding(getPaddingLeft(), originalPaddingTop + indicatorHeight, getPaddingRight(), getPaddingBottom());
		refreshListener.loadMoreMessages();
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 在顶部继续下拉时加载
			if (ev.getY() > lastY && isAtTop()) {
				startRefresh();
			}
			lastY = ev.getY();
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 滑动到顶部时加载
		if (firstVisibleItem == 0 && scrollState != SCROLL_STATE_IDLE && isAtTop()) {
			startRefresh();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (refreshing) {
			canvas.drawText("加载中...", getWidth() / 2f, originalPaddingTop + indicatorHeight / 2f
					- (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
		}
	}

	public interface RefreshListener {
		void loadMoreMessages();
	}
}
