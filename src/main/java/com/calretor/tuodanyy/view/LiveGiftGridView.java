/*
 * Splits a gift list into pages of pageSize items. Each page is a GridView inside a ViewPager with
 * a circle indicator. Only one gift is selected at a time: selectedPosition records the page that
 * holds it, the page's own adapter records the item, and a page swipe clears both and tells the
 * listener. Touch handling also asks an optional outer ViewPager, set through setmPager, not to
 * take the gesture until the finger lifts.
 */
package com.calretor.tuodanyy.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.LiveGiftAdapter;
import com.calretor.tuodanyy.bean.GiftInfo;
import com.calretor.tuodanyy.view.viewpagerindicator.CirclePageIndicator;
import com.calretor.tuodanyy.view.viewpagerindicator.HackyViewPager;
import com.calretor.tuodanyy.view.viewpagerindicator.PageChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼物分页选择控件
 */
@SuppressLint("ClickableViewAccessibility")
public class LiveGiftGridView extends FrameLayout {
	private Context context;
	/**
	 * 默认页面礼物数量
	 */
	private int pageSize = 8;
	/**
	 * 选中礼物所在页 -1则为无礼物被选中
	 */
	private int selectedPosition = -1;
	/**
	 * 礼物总页数
	 */
	private int pageCount;

	private List<GiftInfo> lifeGifts;
	private OnGiftItemClickListener listener;

	private List<View> pageViews;
	/**
	 * 当前所在的页数ViewPager Position
	 */
	private int currentPosition;

	private HackyViewPager viewPager;
	private PageChangeListener indicator;
	/**
	 * The outer pager whose intercepting is suppressed while this view is touched. When it is
	 * null, no coordination happens.
	 */
	ViewPager pager;

	public LiveGiftGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public LiveGiftGridView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	/**
	 * 初始化布局
	 */
	private void initViews() {
		// The layout is inflated without a parent and then added, so this FrameLayout becomes its
		// parent.
		View rootView = inflate(context, R.layout.view_live_gift_pager, null);
		viewPager = (HackyViewPager) rootView.findViewById(R.id.pager);
		indicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);
		addView(rootView);

		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int position) {}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			/**
			 * 滑动翻页时取消被选中的礼物，并触发外部的非选中状态
			 */
			@Override
			public void onPageSelected(int position) {
				// selectedPosition is a page index, so this finds the GridView of the page holding
				// the selection, clears its adapter's item and reports (false, null).
				if (selectedPosition > -1) {
					GridView gridView = (GridView) pageViews.get(selectedPosition).findViewById(R.id.gv_live_gift);
					LiveGiftAdapter adapter = (LiveGiftAdapter) gridView.getAdapter();
					adapter.setSelectedPosition(-1);
					adapter.notifyDataSetChanged();
					if (listener != null) {
						listener.onGiftSelected(false, null);
					}
					selectedPosition = -1;
				}
			}
		});

	}

	/**
	 * 设置直播礼物adapter
	 */
	public void setAdapter(List<GiftInfo> gifts) {
		this.lifeGifts = gifts;
		if (lifeGifts != null) {
			// Ceiling division: 19 gifts give 19 / 8 = 2 with remainder 3, so 3 pages.
			pageCount = lifeGifts.size() / pageSize;
			if (lifeGifts.size() % pageSize > 0) {
				pageCount++;
			}
			// Pages are only built when a listener is already set, so
			// setOnLiveGiftGridViewItemClick must be called before setAdapter or nothing is shown.
			if (listener != null) {
				pageViews = new ArrayList<View>();
				for (int i = 0; i < pageCount; i++) {
					pageViews.add(createPageView(i));
				}
				viewPager.setAdapter(new GiftPagerAdapter(pageViews));
				// An offscreen limit equal to the page count keeps every page instantiated, so
				// pageViews always holds live GridViews.
				viewPager.setOffscreenPageLimit(pageViews.size());
				indicator.setViewPager(viewPager);
				indicator.setCurrentItem(currentPosition);
			}
		}
	}

	/**
	 * 根据页数分割礼物列表
	 * 
	 * @param currentPos 页索引
	 * @return 该页的礼物
	 */
	private List<GiftInfo> getPageGifts(int currentPos) {
		// For page index 2 with 19 gifts, start is 16 and end is 24, which is clamped to 19, so
		// the page gets 3 gifts.
		int currentPage = currentPos + 1;
		int start = (currentPage - 1) * pageSize;
		int end = currentPage * pageSize;
		if (end > lifeGifts.size())
			end = lifeGifts.size();
		List<GiftInfo> gifts = new ArrayList<GiftInfo>();
		for (int i = start; i < end; i++) {
			gifts.add(lifeGifts.get(i));
		}
		return gifts;
	}

	/**
	 * 生成礼物页面单个GridView
	 * 
	 * @param currentPosition 页索引
	 * @return 页面视图
	 */
	private View createPageView(final int currentPosition) {
		View pageView = View.inflate(context, R.layout.gridview_live_gift, null);

		final GridView gridView = (GridView) pageView.findViewById(R.id.gv_live_gift);
		// Each page has its own adapter over its own sublist, so item positions are local to the
		// page.
		final LiveGiftAdapter adapter = new LiveGiftAdapter(context, getPageGifts(currentPosition));
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				boolean isSelected;
				// Tapping the selected item again clears the selection. Any other tap selects the
				// item and records this page for onPageSelected.
				if (adapter.getSelectedPosition() == position) {
					adapter.setSelectedPosition(-1);
					selectedPosition = -1;
					isSelected = false;
				} else {
					adapter.setSelectedPosition(position);
					selectedPosition = currentPosition;
					isSelected = true;
				}
				adapter.notifyDataSetChanged();

				// The tapped gift is passed even when it has just been deselected.
				if (listener != null)
					listener.onGiftSelected(isSelected, (GiftInfo) adapter.getItem(position));
			}
		});

		return pageView;
	}

	/**
	 * 设置GridView GiftItem点击事件监听器
	 */
	public void setOnLiveGiftGridViewItemClick(OnGiftItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * 礼物Adapter Page适配器
	 */
	public class GiftPagerAdapter extends PagerAdapter {
		private List<View> pageViews;

		public GiftPagerAdapter(List<View> pageViews) {
			this.pageViews = pageViews;
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Failures while removing a page are swallowed.
			try {
				container.removeView(pageViews.get(position));
			} catch (Exception e) {}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			try {
				// The page view itself is the key object, which matches the identity check in
				// isViewFromObject.
				container.addView(pageViews.get(position), 0);
				return pageViews.get(position);
			} catch (Exception e) {}
			// Reached only if adding the page failed.
			return null;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * GridView GiftItem点击事件监听器
	 */
	public interface OnGiftItemClickListener {
		/**
		 * GiftItem选择时触发事件
		 * 
		 * @param isSelected
		 *            Item选中状态
		 * @param gift
		 *            选择的礼物对象
		 */
		public void onGiftSelected(boolean isSelected, GiftInfo gift);
	}

	public ViewPager getmPager() {
		return pager;
	}

	public void setmPager(ViewPager pager) {
		this.pager = pager;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each event that reaches this view asks the outer pager not to intercept, so horizontal
		// swipes turn the gift pages instead.
		if (pager != null) {
			pager.requestDisallowInterceptTouchEvent(true);
		}
		boolean result = false;
		// An exception during dispatch is printed and the event is reported as not handled.
		try {
			result = super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (pager != null) {
			pager.requestDisallowInterceptTouchEvent(true);
		}
		boolean result = false;
		try {
			result = super.onInterceptTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (pager != null) {
			// Lifting the finger lets the outer pager intercept again. Every other action keeps
			// blocking it.
			if (MotionEvent.ACTION_UP == ev.getAction()) {
				pager.requestDisallowInterceptTouchEvent(false);
			} else {
				pager.requestDisallowInterceptTouchEvent(true);
			}
		}
		return super.onTouchEvent(ev);
	}
}
