/*
 * Lets a ViewPager sit inside another: while an outer pager is set, every touch here asks that
 * pager not to intercept, and only ACTION_UP in onTouchEvent releases it. An
 * IllegalArgumentException thrown by ViewPager's own touch handling is caught, printed and treated
 * as not handled.
 */
package com.calretor.tuodanyy.view.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可嵌套的ViewPager: 屏蔽多点缩放时ViewPager抛出的IllegalArgumentException,
 * 设置外层pager后在本控件内滑动时外层不翻页
 */
public class HackyViewPager extends ViewPager {

	/**
	 * 外层ViewPager
	 */
	ViewPager pager;

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewPager getmPager() {
		return pager;
	}

	public void setmPager(ViewPager pager) {
		this.pager = pager;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (pager != null) {
			pager.requestDisallowInterceptTouchEvent(true);
		}
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (pager != null) {
			// getAction is compared whole, so only a plain final up releases the outer pager;
			// cancel and other actions keep it blocked.
			if (MotionEvent.ACTION_UP == ev.getAction()) {
				// 手指抬起后外层pager才可以重新拦截
				pager.requestDisallowInterceptTouchEvent(false);
			} else {
				pager.requestDisallowInterceptTouchEvent(true);
			}
		}
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
	}
}
