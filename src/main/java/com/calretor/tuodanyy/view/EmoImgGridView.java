/*
 * Frame that inflates a pager-plus-indicator layout for image emoticons, builds 80 placeholder
 * names and works out how many 20-item pages they fill. Its touch overrides work with an outer
 * ViewPager set through setmPager. While a gesture is inside this view, the outer pager is told
 * not to intercept; interception is allowed again only on ACTION_UP in onTouchEvent. Exceptions
 * from the framework's dispatch or intercept are caught and become a false return.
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
import com.calretor.tuodanyy.view.viewpagerindicator.CirclePageIndicator;
import com.calretor.tuodanyy.view.viewpagerindicator.HackyViewPager;
import com.calretor.tuodanyy.view.viewpagerindicator.PageChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片表情 采用viewpager
 * 
 */
@SuppressLint("ClickableViewAccessibility")
public class EmoImgGridView extends FrameLayout  {

	/** 表情名列表 */
	private List<String> emoticons;
	private HackyViewPager hackyPager;
	private PageChangeListener indicator;

	private int pageCount;
	private OnEmoImgItemClickListener listener;

	private Context context;

	ViewPager pager;

	/** 每页存放的数量 */
	@SuppressWarnings("FieldCanBeLocal")
	private double pageSize = 20.0;

	public EmoImgGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	private void initViews() {
		View view = inflate(context, R.layout.view_emoji_image_pager, null);
		hackyPager = (HackyViewPager) view.findViewById(R.id.pager);
		// The cast assumes the layout's indicator is a CirclePageIndicator, which is then held
		// through its PageChangeListener type.
		indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
		addView(view);

		emoticons = createEmoticonList(80);
		// pageSize is a double, so the division is not truncated before rounding up. 80 / 20.0 =
		// 4.0 gives 4 pages, and 81 items would give 5.
		pageCount = (int) Math.ceil(80.0 / pageSize);
	}

	private List<String> createEmoticonList(int count) {

		List<String> emojiList = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			// Names run from "m0" to "m79" for a count of 80; a count of 0 gives an empty list.
			emojiList.add("m" + i);
		}
		return emojiList;
	}

	public void setOnEmoGridViewItemClick(OnEmoImgItemClickListener listener) {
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
		// dispatchTouchEvent sees every event before the children do, so the outer pager is
		// blocked from the first ACTION_DOWN.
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

	@SuppressWarnings("ConstantConditions")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (pager != null) {
			// 解决ViewPager事件冲突问题
			if (MotionEvent.ACTION_UP == ev.getAction()) {
				pager.requestDisallowInterceptTouchEvent(false); // 不能少了事件的处理
			} else {
				pager.requestDisallowInterceptTouchEvent(true); // 不能少了事件的处理
			}
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 单击 及接口
	 *
	 */
	public interface OnEmoImgItemClickListener {
	}
}
