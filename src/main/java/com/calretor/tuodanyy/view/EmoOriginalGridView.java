/*
 * Frame for the system emoji pager. It inflates the same pager-and-indicator layout as the image
 * emoticon view and sets the page count from AppPaths.emojiCodes at 20 per page. Its touch
 * overrides stop an outer ViewPager, set through setmPager, from intercepting until onTouchEvent
 * sees ACTION_UP. Framework exceptions during dispatch or intercept are swallowed as a false
 * return.
 */
package com.calretor.tuodanyy.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.application.AppPaths;
import com.calretor.tuodanyy.view.viewpagerindicator.CirclePageIndicator;
import com.calretor.tuodanyy.view.viewpagerindicator.HackyViewPager;
import com.calretor.tuodanyy.view.viewpagerindicator.PageChangeListener;

/**
 * 系统emoji表情 采用viewpager
 * 
 */
@SuppressLint("ClickableViewAccessibility")
public class EmoOriginalGridView extends FrameLayout {

	/** 每页存放的数量 */
	@SuppressWarnings("FieldCanBeLocal")
	private double pageSize = 20.0;

	private HackyViewPager hackyPager;
	private PageChangeListener indicator;
	
	private int pageCount;
	
	private OnEmoOriginalItemClickListener listener;
	
	private Context context;

	ViewPager pager;

	public EmoOriginalGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	private void initViews() {
		View view = inflate(context, R.layout.view_emoji_image_pager, null);
		hackyPager = (HackyViewPager) view.findViewById(R.id.pager);
		indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
		addView(view);

		// The double division rounds up, so 45 codes give ceil(2.25) = 3 pages. The count is read
		// once, at construction.
		pageCount =  (int) Math.ceil(AppPaths.emojiCodes.length / pageSize);

		// 表情数除以20余1时减少一页
		if (AppPaths.emojiCodes.length % 20 == 1) {
			// A remainder of one removes a page: 41 codes give ceil(2.05) = 3, then 41 % 20 = 1
			// leaves 2. A single code gives 0 pages.
			pageCount = pageCount - 1;
		}
	}
	
	public void setOnEmoGridViewItemClick(OnEmoOriginalItemClickListener listener) {
		this.listener = listener;
	}

	public ViewPager getmPager() {
		return pager;
	}

	public void setmPager(ViewPager pager) {
		this.pager = pager;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (pager != null) {
			pager.requestDisallowInterceptTouchEvent(true); // 不能少了事件的处理
		}
		boolean dispatchTouchEvent = false;
		try {
			dispatchTouchEvent = super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			// 出现异常时返回false,与onInterceptTouchEvent保持一致,避免父控件重复处理UP事件
			e.printStackTrace();
		}
		return dispatchTouchEvent;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (pager != null) {
			pager.requestDisallowInterceptTouchEvent(true); // 不能少了事件的处理
		}
		boolean onInterceptTouchEvent = false;
		try {
			onInterceptTouchEvent = super.onInterceptTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return onInterceptTouchEvent;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (pager != null) {
			// 解决ViewPager事件冲突问题
			if (MotionEvent.ACTION_UP == ev.getAction()) {
				// Releasing the outer pager only on ACTION_UP lets it page again for the next
				// gesture; every other action keeps it blocked.
				pager.requestDisallowInterceptTouchEvent(false); // 不能少了事件的处理
			} else {
				pager.requestDisallowInterceptTouchEvent(true); // 不能少了事件的处理
			}
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 单击 及接口
	 */
	public interface OnEmoOriginalItemClickListener {
	}
}
