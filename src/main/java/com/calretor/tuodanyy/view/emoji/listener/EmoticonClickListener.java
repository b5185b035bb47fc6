/*
 * Callback for the emoticon keyboard whose methods all default to doing nothing, so an implementer
 * overrides only what it needs. Unless overridden, onEmoticonClick forwards to onItemClick.
 */
package com.calretor.tuodanyy.view.emoji.listener;

import com.calretor.tuodanyy.bean.EmoticonBean;

/**
 * 表情键盘监听: 表情点击和表情集切换. 各页面用不同的方法名接收同一事件,
 * 按需实现其中一个即可
 */
public interface EmoticonClickListener {

	/**
	 * 点击表情, 默认转给onItemClick
	 */
	default void onEmoticonClick(EmoticonBean bean) {
		onItemClick(bean);
	}

	default void onItemClick(EmoticonBean bean) {
	}

	/**
	 * 切换到另一个表情集, 参数为表情集序号(三个方法都会调用)
	 */
	default void onPageChanged(int setIndex) {
	}

	default void onPageChangeTo(int setIndex) {
	}

	default void onEmoticonPageSelected(int setIndex) {
	}
}
