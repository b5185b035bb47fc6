package com.calretor.tuodanyy.view.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * ViewPager指示器
 */
public interface PageChangeListener extends ViewPager.OnPageChangeListener {

	/**
	 * 绑定ViewPager
	 */
	void setViewPager(ViewPager view);

	/**
	 * 切换到指定页
	 */
	void setCurrentItem(int item);

	/**
	 * 页面切换监听, 指示器收到的页面事件都转给它
	 */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
