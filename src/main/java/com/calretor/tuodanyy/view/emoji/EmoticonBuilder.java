/*
 * Holds the emoticon sets for the keyboard and is created through the nested Builder. The Builder
 * starts with an empty list and setSets replaces it, so build without setSets gives an empty set
 * list.
 */
package com.calretor.tuodanyy.view.emoji;

import com.calretor.tuodanyy.bean.EmoticonSetBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情键盘的数据: 各个表情集
 */
public class EmoticonBuilder {
	private List<EmoticonSetBean> sets;

	private EmoticonBuilder(Builder builder) {
		this.sets = builder.sets;
	}

	public List<EmoticonSetBean> getSets() {
		return sets;
	}

	public static class Builder {
		private List<EmoticonSetBean> sets = new ArrayList<EmoticonSetBean>();

		public Builder setSets(ArrayList<EmoticonSetBean> sets) {
			this.sets = sets;
			return this;
		}

		public EmoticonBuilder build() {
			return new EmoticonBuilder(this);
		}
	}
}
