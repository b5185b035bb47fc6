/*
 * Single-tap callback whose four methods are empty defaults. PhotoViewAttacher calls them in
 * declaration order on each confirmed single tap.
 */
package com.calretor.tuodanyy.view.photoview.listener;

/**
 * PhotoView单击监听. 各页面用不同的方法名接收同一个单击事件,
 * PhotoView单击时四个方法都会调用, 实现其中一个即可
 */
public interface OnSingleTapListener {

	default void onSingleTapConfirmed() {
	}

	default void onViewTap() {
	}

	default void onSingleTap() {
	}

	default void closeActivity() {
	}
}
