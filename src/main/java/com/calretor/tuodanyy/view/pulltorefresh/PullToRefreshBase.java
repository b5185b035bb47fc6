/*
 * Places a view created by the subclass between a header and a footer loading view in a vertical
 * layout, and turns an edge drag into a refresh. onInterceptTouchEvent claims a vertical drag only
 * when the mode allows that end and the subclass reports the content at that edge. onTouchEvent
 * then grows the matching loading view with the drag; releasing past loadingHeight starts
 * refreshing and calls the listener. The caller ends the refresh with onRefreshComplete, which
 * collapses both loading views. While refreshing, new pulls are not intercepted.
 */
package com.calretor.tuodanyy.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新/上拉加载的容器: 顶部和底部各有一个加载提示, 中间是可刷新的控件
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	/** 拉动距离与提示高度的比例 */
	private static final float FRICTION = 2.0f;

	public enum Mode {
		/** 禁用 */
		DISABLED,
		/** 下拉刷新 */
		PULL_FROM_START,
		/** 上拉加载 */
		PULL_FROM_END,
		/** 两者都可 */
		BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	private T refreshableView;
	private LoadingView headerView;
	private LoadingView footerView;
	private Mode mode = Mode.PULL_FROM_START;
	/** 正在刷新或将要刷新的一端 */
	private Mode currentMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> refreshListener;
	private boolean refreshing;
	private boolean dragging;
	private float initialY;
	private final int touchSlop;
	/** 提示完全显示的高度, 拉过这个高度松开即刷新 */
	private final int loadingHeight;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		loadingHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		headerView = new LoadingView(context);
		footerView = new LoadingView(context);
		refreshableView = createRefreshableView(context, attrs);
		refreshableView.setId(View.NO_ID);
		// super.addView bypasses the override below, so the three fixed children stay on this
		// layout. Header and footer start at zero height and the content takes the rest by weight.
		super.addView(headerView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		super.addView(footerView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	/**
	 * 创建可刷新的控件
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * 是否已在顶部, 可以下拉
	 */
	protected abstract boolean isReadyForPullStart();

	/**
	 * 是否已在底部, 可以上拉
	 */
	protected abstract boolean isReadyForPullEnd();

	/**
	 * 布局里写在本控件内的子控件放进可刷新的控件
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Children from the layout move into the content view only when it is a plain ViewGroup.
		// AdapterView does not accept addView, so its children stay on this layout.
		if (child == headerView || child == footerView || child == refreshableView
				|| !(refreshableView instanceof ViewGroup) || refreshableView instanceof AdapterView) {
			super.addView(child, index, params);
		} else {
			((ViewGroup) refreshableView).addView(child, index, params);
		}
	}

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
		// BOTH starts with the top as the current end; a pull then sets the actual end.
		currentMode = mode == Mode.BOTH ? Mode.PULL_FROM_START : mode;
	}

	public Mode getMode() {
		return mode;
	}

	/**
	 * 设置setRefreshing刷新的一端
	 */
	public void setCurrentMode(Mode currentMode) {
		this.currentMode = currentMode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.refreshListener = listener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/**
	 * 显示加载提示并回调监听(按currentMode回调下拉或上拉)
	 */
	public void setRefreshing() {
		if (refreshing) {
			return;
		}
		// Any current mode other than PULL_FROM_END, including BOTH and DISABLED, refreshes from
		// the top.
		startRefreshing(currentMode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START);
	}

	/**
	 * 刷新完成, 收起加载提示
	 */
	public void onRefreshComplete() {
		// Both loading views collapse whichever end refreshed, and the next pull can be
		// intercepted again.
		refreshing = false;
		headerView.reset();
		footerView.reset();
	}

	private void startRefreshing(Mode end) {
		refreshing = true;
		currentMode = end;
		LoadingView loadingView = end == Mode.PULL_FROM_END ? footerView : headerView;
		// The loading view is held open at full height while the listener works.
		loadingView.setHeight(loadingHeight);
		loadingView.showLoading();
		if (refreshListener != null) {
			if (end == Mode.PULL_FROM_END) {
				refreshListener.onPullUpToRefresh(this);
			} else {
				refreshListener.onPullDownToRefresh(this);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Nothing is intercepted while disabled or refreshing, so the content scrolls normally.
		if (mode == Mode.DISABLED || refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - initialY;
			// A move claims the gesture only if it goes past the touch slop in an allowed
			// direction with the content at that edge. Once dragging is true, later events go to
			// onTouchEvent.
			if (dy > touchSlop && mode.permitsPullFromStart() && isReadyForPullStart()) {
				dragging = true;
				currentMode = Mode.PULL_FROM_START;
			} else if (dy < -touchSlop && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
				dragging = true;
				currentMode = Mode.PULL_FROM_END;
			}
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragging) {
			// Without an active pull, the layout's default touch handling applies.
			return super.onTouchEvent(ev);
		}
		// Only movement toward the active end counts, and FRICTION halves it: a 150 px drag gives
		// a 75 px loading view, and a drag back past the start gives 0.
		int height = (int) (Math.max(0, currentMode == Mode.PULL_FROM_END ? initialY - ev.getY() : ev.getY() - initialY) / FRICTION);
		LoadingView loadingView = currentMode == Mode.PULL_FROM_END ? footerView : headerView;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			loadingView.setHeight(height);
			// The text switches to the release prompt once the view reaches loadingHeight, which
			// is 60 dp.
			loadingView.showPull(currentMode == Mode.PULL_FROM_END, height >= loadingHeight);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			// Only an UP past loadingHeight starts a refresh; a CANCEL or a short pull collapses
			// the view.
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && height >= loadingHeight) {
				startRefreshing(currentMode);
			} else {
				loadingView.reset();
			}
			break;
		}
		return true;
	}

	/**
	 * 刷新监听: 下拉刷新和上拉加载
	 */
	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Adds no methods of its own; it is the same contract under a second name.
	 */
	public interface OnRefreshListener2<V extends View> extends OnRefreshListener<V> {
	}

	/**
	 * 加载提示
	 */
	private static class LoadingView extends LinearLayout {
		private ProgressBar progressBar;
		private TextView textView;

		LoadingView(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			textView = new TextView(context);
			textView.setPadding((int) (8 * context.getResources().getDisplayMetrics().density), 0, 0, 0);
			addView(progressBar);
			addView(textView);
		}

		void setHeight(int height) {
			// Needs layout params to be present already, which the constructor's addView provides.
			ViewGroup.LayoutParams params = getLayoutParams();
			params.height = height;
			setLayoutParams(params);
		}

		void showPull(boolean fromEnd, boolean ready) {
			// While pulling, only the prompt text shows; showLoading brings the spinner back.
			progressBar.setVisibility(View.GONE);
			if (fromEnd) {
				textView.setText(ready ? "松开加载更多" : "上拉加载更多");
			} else {
				textView.setText(ready ? "松开刷新" : "下拉刷新");
			}
		}

		void showLoading() {
			progressBar.setVisibility(View.VISIBLE);
			textView.setText("正在加载...");
		}

		void reset() {
			// Collapsing to zero height hides the view. Its text and spinner stay as they are
			// until the next showPull or showLoading replaces them.
			setHeight(0);
		}
	}
}
