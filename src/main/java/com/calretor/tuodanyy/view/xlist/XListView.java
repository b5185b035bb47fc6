/*
 * Extends ListView with pull-to-refresh and load-more. A header row's inner height follows the
 * finger, and a footer row is added on the first setAdapter. onTouchEvent turns drag distance into
 * header height or an accumulated pull-up distance. On release it decides whether to call
 * onRefresh or onLoadMore on the registered IXListViewListener. The refreshing and loading flags
 * block repeat callbacks until the caller clears them with stopRefresh or stopLoadMore. A
 * Scroller-driven Runnable animates the header back to its resting height.
 */
package com.calretor.tuodanyy.view.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView.
 * 刷新头始终是第0行(关闭下拉刷新时也在, 高度为0), 头和脚都不可点击
 */
public class XListView extends ListView {
	private static final int SCROLL_DURATION = 400;
	/** 拉动距离与头高度变化的比例 */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener listViewListener;
	private OnScrollListener userScrollListener;
	private final Scroller scroller;
	/**
	 * -1 marks that no gesture is under way; the next event then takes its own Y as the starting
	 * point instead of jumping from -1.
	 */
	private float lastY = -1;
	/** 上拉的累计距离 */
	private float pullUpDistance;

	private LinearLayout headerContent;
	private ProgressBar headerProgress;
	private TextView headerText;
	/** 刷新头完全显示的高度, 拉过这个高度松开即刷新 */
	private int headerHeight;
	private boolean pullRefreshEnable = true;
	/**
	 * Package-visible so XListViewByAutoLoad can read it; it stays true from a refresh start until
	 * stopRefresh.
	 */
	boolean refreshing = false;

	private LinearLayout footerView;
	private LinearLayout footerContent;
	private ProgressBar footerProgress;
	private TextView footerText;
	private boolean footerAdded = false;
	boolean pullLoadEnable = false;
	boolean loading = false;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		float density = context.getResources().getDisplayMetrics().density;
		// 60dp in pixels; for example, density 2 gives 120 px. The pull-up distance is measured
		// against the same value.
		headerHeight = (int) (60 * density);

		// 刷新头
		LinearLayout header = new LinearLayout(context);
		headerContent = new LinearLayout(context);
		headerContent.setGravity(Gravity.CENTER);
		headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headerProgress.setVisibility(View.GONE);
		headerText = new TextView(context);
		headerText.setPadding((int) (8 * density), 0, 0, 0);
		headerContent.addView(headerProgress);
		headerContent.addView(headerText);
		// The content starts at height 0, so the header row takes no space until pulled; all later
		// height changes go through these layout params.
		header.addView(headerContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// Added as a non-selectable header, it stays at position 0, which the touch code relies on
		// through getFirstVisiblePosition() == 0.
		addHeaderView(header, null, false);
		setHeaderState();

		// 加载更多
		footerView = new LinearLayout(context);
		footerContent = new LinearLayout(context);
		footerContent.setGravity(Gravity.CENTER);
		footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footerProgress.setVisibility(View.GONE);
		footerText = new TextView(context);
		footerText.setPadding((int) (8 * density), 0, 0, 0);
		footerContent.addView(footerProgress);
		footerContent.addView(footerText);
		footerContent.setVisibility(View.GONE);
		footerView.addView(footerContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (50 * density)));
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});

		// Calls super directly because the override below only stores the caller's listener, which
		// this one forwards to after the onItemsScrolled hook.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (userScrollListener != null) {
					userScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				onItemsScrolled(firstVisibleItem, visibleItemCount, totalItemCount);
				if (userScrollListener != null) {
					userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 加载更多放在最后一行, 只加一次
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerView, null, false);
		}
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		userScrollListener = listener;
	}

	public void setXListViewListener(IXListViewListener listener) {
		listViewListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable) {
			setHeaderVisibleHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		if (enable) {
			// Enabling also clears a loading state that was never stopped, so the next load is not
			// blocked.
			loading = false;
			footerContent.setVisibility(View.VISIBLE);
			setFooterState(false);
		} else {
			footerContent.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示刷新头并刷新
	 */
	public void startRefresh() {
		// With pull refresh off, the header stays collapsed, but the state text and the onRefresh
		// callback still run.
		if (pullRefreshEnable) {
			setHeaderVisibleHeight(headerHeight);
		}
		refreshing = true;
		setHeaderState();
		if (listViewListener != null) {
			listViewListener.onRefresh();
		}
	}

	public void autoRefresh() {
		startRefresh();
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			setHeaderState();
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			setFooterState(false);
		}
	}

	void startLoadMore() {
		// Returns early while disabled or while a load is pending, so a tap, a drag and the
		// auto-load hook cannot start overlapping loads.
		if (!pullLoadEnable || loading) {
			return;
		}
		loading = true;
		setFooterState(false);
		if (listViewListener != null) {
			listViewListener.onLoadMore();
		}
	}

	/**
	 * 列表滚动时调用
	 */
	protected void onItemsScrolled(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private int getHeaderVisibleHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams params = headerContent.getLayoutParams();
		params.height = Math.max(0, height);
		headerContent.setLayoutParams(params);
	}

	private void setHeaderState() {
		headerProgress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
		if (refreshing) {
			headerText.setText("正在刷新...");
		} else if (getHeaderVisibleHeight() > headerHeight) {
			headerText.setText("松开刷新数据");
		} else {
			headerText.setText("下拉刷新");
		}
	}

	private void setFooterState(boolean ready) {
		footerProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		if (loading) {
			footerText.setText("正在加载...");
		} else if (ready) {
			footerText.setText("松开载入更多");
		} else {
			footerText.setText("查看更多");
		}
	}

	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		// Nothing to animate when already collapsed, or when refreshing with the header at or
		// below full height, so it stays showing during a refresh.
		if (height == 0 || (refreshing && height <= headerHeight)) {
			return;
		}
		// A refresh settles at headerHeight, otherwise the header collapses; for example, a
		// release at 150 px with headerHeight 120 while refreshing scrolls by -30.
		int finalHeight = refreshing ? headerHeight : 0;
		scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		// Drops a pending step so two animation loops never run at once.
		removeCallbacks(scrollStep);
		post(scrollStep);
	}

	/** 收起刷新头的动画: 由消息队列推进, 不依赖绘制, 列表不可见时也会收起 */
	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			// The call that reaches the end of the duration still returns true with the final
			// height; the following call returns false and ends the loop.
			if (scroller.computeScrollOffset()) {
				setHeaderVisibleHeight(scroller.getCurrY());
				postDelayed(this, 16);
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pullUpDistance = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Pulls the header only at the top, and once it is partly out, upward moves shrink it
			// too.
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉, 拉出刷新头
				setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
				setHeaderState();
				// Pins the list to its first row so it does not scroll while the header grows.
				setSelection(0);
			} else if (pullLoadEnable && !loading && getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				pullUpDistance -= deltaY;
				setFooterState(pullUpDistance > headerHeight);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (getFirstVisiblePosition() == 0 && getHeaderVisibleHeight() > 0) {
				if (pullRefreshEnable && !refreshing && getHeaderVisibleHeight() > headerHeight) {
					refreshing = true;
					setHeaderState();
					if (listViewListener != null) {
						listViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			// Uses the same threshold as the drag text; for example, with headerHeight 120, a 130
			// px pull-up loads and a 100 px one just resets the footer text unless a load is
			// running.
			if (pullUpDistance > headerHeight && getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			} else if (!loading) {
				setFooterState(false);
			}
			pullUpDistance = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public interface OnXListListener extends IXListViewListener {
	}
}
