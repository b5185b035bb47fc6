/*
 * Loads the next page by itself: the scroll hook calls startLoadMore once the last data row comes
 * into view. Comparing with totalItemCount - 1 allows for the footer row, and a list holding only
 * its header and footer is skipped.
 */
package com.calretor.tuodanyy.view.xlist;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 滚动到最后一行时自动加载更多的XListView
 */
public class XListViewByAutoLoad extends XListView {

	public XListViewByAutoLoad(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onItemsScrolled(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 有数据行且最后一条数据可见时加载下一页
		if (pullLoadEnable && !loading && !refreshing
				&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
			// Posted rather than called inside the scroll callback; startLoadMore's own loading
			// check drops the extra posts from repeated scroll events.
			post(new Runnable() {
				@Override
				public void run() {
					startLoadMore();
				}
			});
		}
	}

	public interface LoadListener extends IXListViewListener {
	}

	public interface XListViewListener extends LoadListener {
	}

	public interface OnRefreshListener extends LoadListener {
	}
}
