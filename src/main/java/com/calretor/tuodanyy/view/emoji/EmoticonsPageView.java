/*
 * Lays all emoticon sets out as one continuous ViewPager, with one GridView page per screenful,
 * and tracks which set and in-set page is showing. buildPages runs once a builder is set and the
 * view has a positive height, and it runs again after each change to a new positive height. It
 * records each set's first page and page count, so a global page index maps back to a set and a
 * page within it. Page changes flow through changePage. Entering another set gives the click
 * listener the set index and the indicator listener the new page count. Paging inside a set
 * reports only the old and new in-set pages.
 */
package com.calretor.tuodanyy.view.emoji;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.calretor.tuodanyy.adapter.EmoticonAdapter;
import com.calretor.tuodanyy.bean.EmoticonBean;
import com.calretor.tuodanyy.bean.EmoticonSetBean;
import com.calretor.tuodanyy.view.emoji.listener.EmoticonClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情分页控件: 所有表情集的表情按页排列, 每页一个GridView.
 * 控件有高度后才分页(表情面板显示前不分页)
 */
public class EmoticonsPageView extends ViewPager {
	private EmoticonBuilder builder;
	private EmoticonClickListener clickListener;
	private IndicatorListener indicatorListener;
	/**
	 * buildPages fills pageViews and adapters together, one entry per page. setStarts and
	 * setPageCounts hold one entry per set.
	 */
	private final List<View> pageViews = new ArrayList<View>();
	private final List<EmoticonAdapter> adapters = new ArrayList<EmoticonAdapter>();
	/** 每个表情集的起始页 */
	private final List<Integer> setStarts = new ArrayList<Integer>();
	/** 每个表情集的页数 */
	private final List<Integer> setPageCounts = new ArrayList<Integer>();
	/** 当前页, -1为未分页 */
	private int currentPage = -1;
	/** 选中的表情集, 重新分页后回到该表情集 */
	private int selectedSet;

	public EmoticonsPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Swipes and programmatic page moves reach changePage through this listener.
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				changePage(position);
			}
		});
	}

	public void setBuilder(EmoticonBuilder builder) {
		this.builder = builder;
		buildPages();
	}

	public void setIViewListener(EmoticonClickListener listener) {
		this.clickListener = listener;
		// 表情图标在设置监听后才显示
		for (EmoticonAdapter adapter : adapters) {
			// Pushes the listener into pages that are already built; later builds give
			// clickListener to each new adapter.
			adapter.setOnEmoticonClickListener(listener);
			adapter.notifyDataSetChanged();
		}
	}

	public void setOnIndicatorListener(IndicatorListener listener) {
		this.indicatorListener = listener;
		// If pages are already built, replays the current set's page count and in-set page, so a
		// listener added late starts in sync.
		if (currentPage >= 0) {
			int set = getSetIndex(currentPage);
			notifySetShown(set, currentPage - setStarts.get(set));
		}
	}

	/**
	 * 跳到表情集的第一页
	 */
	public void setPageSelect(int setIndex) {
		// The set index is remembered even before paging. The next buildPages starts at that set's
		// first page, or at page 0 if the index is out of range.
		selectedSet = setIndex;
		if (setIndex >= 0 && setIndex < setStarts.size()) {
			setCurrentItem(setStarts.get(setIndex), false);
		}
	}

	/**
	 * 重新分页并跳到表情集
	 */
	public void refreshPage(int setIndex, boolean rebuild) {
		// Only the remembered set drives the rebuild. While the view has no height, buildPages
		// returns early and the set waits for the build started from onSizeChanged.
		selectedSet = setIndex;
		buildPages();
	}

	public void reloadPage(int setIndex, boolean rebuild) {
		refreshPage(setIndex, rebuild);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Rebuilds only when the height changes to a positive value. post runs the build in a
		// later message rather than inside this callback.
		if (h > 0 && h != oldh) {
			post(new Runnable() {
				@Override
				public void run() {
					buildPages();
				}
			});
		}
	}

	private void buildPages() {
		// The usable grid height excludes vertical padding. If it is zero or less, the panel is
		// not shown yet: nothing is built and the earlier pages stay.
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (builder == null || builder.getSets() == null || height <= 0) {
			return;
		}
		pageViews.clear();
		adapters.clear();
		setStarts.clear();
		setPageCounts.clear();
		for (EmoticonSetBean set : builder.getSets()) {
			List<EmoticonBean> beans = set.getEmoticonList() != null ? set.getEmoticonList()
					: new ArrayList<EmoticonBean>();
			// getRow() becomes the column count below and getLine() divides the height, so cells
			// is rows times columns.
			int cells = set.getLine() * set.getRow();
			// 有删除键时每页最后一格为删除键
			int perPage = set.isShowDelBtn() ? cells - 1 : cells;
			// Ceiling division with a minimum of one page, so an empty set still gets a page: 45
			// emoticons at 21 per page give (45+20)/21 = 3 pages.
			int pageCount = Math.max(1, (beans.size() + perPage - 1) / perPage);
			setStarts.add(pageViews.size());
			setPageCounts.add(pageCount);
			// The row height splits the grid height that remains after the gaps between rows: 300
			// px, 3 rows and 10 px spacing give (300-20)/3 = 93 px.
			int itemHeight = (height - set.getVerticalSpacing() * (set.getLine() - 1)) / set.getLine();
			for (int i = 0; i < pageCount; i++) {
				// The slice is copied into a new list, so padding the page below leaves the set's
				// own list untouched.
				List<EmoticonBean> pageBeans = new ArrayList<EmoticonBean>(
						beans.subList(i * perPage, Math.min(beans.size(), (i + 1) * perPage)));
				if (set.isShowDelBtn()) {
					// Null entries pad a short page so the delete key lands in the last cell of
					// every page.
					while (pageBeans.size() < perPage) {
						pageBeans.add(null);
					}
					pageBeans.add(new EmoticonBean(EmoticonBean.FACE_TYPE_DEL, "", "", "del"));
				}
				GridView gridView = new GridView(getContext());
				gridView.setNumColumns(set.getRow());
				gridView.setVerticalSpacing(set.getVerticalSpacing());
				gridView.setHorizontalSpacing(set.getHorizontalSpacing());
				gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
				gridView.setVerticalScrollBarEnabled(false);
				EmoticonAdapter adapter = new EmoticonAdapter(getContext(), pageBeans);
				adapter.setItemSize(itemHeight, set.getItemPadding());
				adapter.setOnEmoticonClickListener(clickListener);
				gridView.setAdapter(adapter);
				adapters.add(adapter);
				pageViews.add(gridView);
			}
		}
		// The pager adapter gets its own copy of the page list, so clearing pageViews on the next
		// build leaves the attached adapter's list unchanged.
		setAdapter(new EmoticonPagerAdapter(new ArrayList<View>(pageViews)));
		// Resetting currentPage makes the next change count as entering a set, so listeners get
		// the page count again.
		currentPage = -1;
		int target = selectedSet >= 0 && selectedSet < setStarts.size() ? setStarts.get(selectedSet) : 0;
		setCurrentItem(target, false);
		// If no selection callback reached changePage, for example because the pager already sat
		// at target, it is called directly.
		if (currentPage != target) {
			changePage(target);
		}
	}

	private int getSetIndex(int page) {
		// Returns the last set whose start page is at or before page: with starts [0, 3, 5], page
		// 4 maps to set 1. With no sets it returns 0.
		int set = 0;
		for (int i = 0; i < setStarts.size(); i++) {
			if (page >= setStarts.get(i)) {
				set = i;
			}
		}
		return set;
	}

	private void changePage(int position) {
		// Ignores repeated pages and indexes outside the built pages.
		if (position == currentPage || position < 0 || position >= pageViews.size()) {
			return;
		}
		int oldPage = currentPage;
		currentPage = position;
		int set = getSetIndex(position);
		int pageInSet = position - setStarts.get(set);
		// The first page after a build, or a move into another set, counts as a set switch; any
		// other move stays within one set.
		if (oldPage < 0 || getSetIndex(oldPage) != set) {
			selectedSet = set;
			notifySetShown(set, pageInSet);
			if (clickListener != null) {
				clickListener.onPageChanged(set);
				clickListener.onPageChangeTo(set);
				clickListener.onEmoticonPageSelected(set);
			}
		} else if (indicatorListener != null) {
			int oldPageInSet = oldPage - setStarts.get(set);
			indicatorListener.onIndicatorScroll(oldPageInSet, pageInSet);
			indicatorListener.onPageScrolled(oldPageInSet, pageInSet);
			indicatorListener.onEmoticonIndicatorChanged(oldPageInSet, pageInSet);
			indicatorListener.onIndicatorSelect(pageInSet);
			indicatorListener.onPageSelected(pageInSet);
			indicatorListener.onIndicatorIndexChanged(pageInSet);
		}
	}

	/**
	 * 切换到表情集: 先更新圆点数, 再选中页
	 */
	private void notifySetShown(int set, int pageInSet) {
		// Without an indicator listener nothing is sent. The counts stay stored, so
		// setOnIndicatorListener can replay them later.
		if (indicatorListener == null) {
			return;
		}
		int count = setPageCounts.get(set);
		indicatorListener.onIndicatorCount(count);
		indicatorListener.onCountChanged(count);
		indicatorListener.onPageCountChanged(count);
		indicatorListener.onIndicatorCountChanged(count);
		indicatorListener.onIndicatorShow(pageInSet);
		indicatorListener.onPageChanged(pageInSet);
		indicatorListener.onPageMoved(pageInSet);
		indicatorListener.onEmoticonPageChanged(pageInSet);
	}

	/**
	 * Serves the fixed list of GridView pages. Each page view is its own key object.
	 */
	private static class EmoticonPagerAdapter extends PagerAdapter {
		private List<View> views;

		EmoticonPagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the stored view and returns that same view as the key, which is why
			// isViewFromObject compares by identity.
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * 指示器监听, 参数为表情集内的页序号. 各页面用不同的方法名接收同一事件, 每个事件的各个方法都会调用
	 */
	public interface IndicatorListener {

		/** 表情集页数(切换表情集时) */
		default void onIndicatorCount(int count) {
		}

		default void onCountChanged(int count) {
		}

		default void onPageCountChanged(int count) {
		}

		default void onIndicatorCountChanged(int count) {
		}

		/** 切换表情集后显示的页 */
		default void onIndicatorShow(int position) {
		}

		default void onPageChanged(int position) {
		}

		default void onPageMoved(int position) {
		}

		default void onEmoticonPageChanged(int position) {
		}

		/** 同一表情集内翻页: 从oldPosition到newPosition */
		default void onIndicatorScroll(int oldPosition, int newPosition) {
		}

		default void onPageScrolled(int oldPosition, int newPosition) {
		}

		default void onEmoticonIndicatorChanged(int oldPosition, int newPosition) {
		}

		/** 同一表情集内选中的页 */
		default void onIndicatorSelect(int position) {
		}

		default void onPageSelected(int position) {
		}

		default void onIndicatorIndexChanged(int position) {
		}
	}
}
