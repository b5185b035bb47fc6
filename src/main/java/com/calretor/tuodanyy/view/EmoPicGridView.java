/*
 * Frame for one type of picture emoticons. It inflates the shared pager-and-indicator layout,
 * loads that type's info through EmojiXmlIO and works out a page count at 8 per page. The touch
 * overrides hold off an outer ViewPager, supplied via setmPager, until onTouchEvent sees
 * ACTION_UP. Exceptions from the framework's dispatch or intercept become a false return.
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
import com.calretor.tuodanyy.bean.EmojiTypeInfo;
import com.calretor.tuodanyy.emoji.EmojiXmlIO;
import com.calretor.tuodanyy.view.viewpagerindicator.CirclePageIndicator;
import com.calretor.tuodanyy.view.viewpagerindicator.HackyViewPager;
import com.calretor.tuodanyy.view.viewpagerindicator.PageChangeListener;

/** 图片表情 gridview */
@SuppressLint("ClickableViewAccessibility")
public class EmoPicGridView extends FrameLayout {

	private HackyViewPager hackyPager;
	private PageChangeListener indicator;

	/** 每页存放的数量 */
	@SuppressWarnings("FieldCanBeLocal")
	private double pageSize = 8.0;

	private int pageCount;
	/** 表情类型 */
	private int typeIndex;
	private OnEmoPicItemClickListener listener;
	private EmojiTypeInfo typeInfo;
	/** 表情类型内的表情数目 */
	private int picCount;
	
    private Context context;
    ViewPager pager;

	public EmoPicGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	private void initViews() {
		View view = inflate(context, R.layout.view_emoji_image_pager, null);
		hackyPager = (HackyViewPager) view.findViewById(R.id.pager);
		indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
		addView(view);

		// typeIndex still holds its default of 0 when the constructor calls this, so the type
		// loaded here is index 0. The returned info must be non-null for the next line.
		typeInfo = EmojiXmlIO.loadEmojiInfo(typeIndex);
		picCount = typeInfo.getPicListBigs().size();
		// Dividing by the double pageSize makes the count round up: 22 pictures give ceil(2.75) =
		// 3.
		pageCount = (int) Math.ceil(picCount / pageSize);
		// 除以7余数等于1，则减少一页
		if (picCount % 7 == 1) {
			// The remainder test uses 7, not the page size. For 22 pictures, 22 % 7 = 1 takes the
			// 3 pages down to 2. For 24 pictures, 24 % 7 = 3, so ceil(3.0) = 3 stays.
			pageCount = pageCount - 1;
		}
	}

	public void setOnEmoGridViewItemClick(OnEmoPicItemClickListener listener) {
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
			// Every event reaching this view, including ACTION_DOWN, blocks the outer pager before
			// the children handle it.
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
				pager.requestDisallowInterceptTouchEvent(false); // 不能少了事件的处理
			} else {
				pager.requestDisallowInterceptTouchEvent(true); // 不能少了事件的处理
			}
		}
		return super.onTouchEvent(ev);
	}

	/** 单击 及接口 */
	public interface OnEmoPicItemClickListener {
	}
}
