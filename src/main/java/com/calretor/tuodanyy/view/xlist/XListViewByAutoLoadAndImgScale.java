/*
 * Narrows the list's callbacks to load-more only by wrapping an OnLoadMoreListener in an
 * IXListViewListener whose onRefresh does nothing.
 */
package com.calretor.tuodanyy.view.xlist;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 只有加载更多回调的XListViewByAutoLoad
 */
public class XListViewByAutoLoadAndImgScale extends XListViewByAutoLoad {

	public XListViewByAutoLoadAndImgScale(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * An overload picked by argument type; the inherited method still accepts a full
	 * IXListViewListener.
	 */
	public void setXListViewListener(final OnLoadMoreListener listener) {
		setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				listener.onLoadMore();
			}
		});
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}
}
