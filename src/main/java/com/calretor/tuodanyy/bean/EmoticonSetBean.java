/*
 * Describes one set of emoticons in the emoticon keyboard: its page grid (line rows by row
 * columns), toolbar icon, spacing, whether each page ends with a delete key, and the list of
 * emoticons. All values are fixed by the constructor and only read afterwards.
 */
package com.calretor.tuodanyy.bean;

import java.util.ArrayList;

/**
 * 表情集: 表情键盘中的一组表情(默认emoji或一个下载的表情包)
 */
public class EmoticonSetBean {
	private String name;
	/** 每页行数 */
	private int line;
	/** 每页列数 */
	private int row;
	/** 工具栏图标 */
	private String iconUri;
	private String iconName;
	/** 每页最后一格是否为删除键 */
	private boolean showDelBtn;
	private int itemPadding;
	private int horizontalSpacing;
	private int verticalSpacing;
	private ArrayList<EmoticonBean> emoticonList;

	/**
	 * Arguments are stored as given, with no checks. Grid sizes and spacing must be valid when
	 * passed in.
	 */
	public EmoticonSetBean(String name, int line, int row, String iconUri, String iconName, boolean showDelBtn,
			int itemPadding, int horizontalSpacing, int verticalSpacing, ArrayList<EmoticonBean> emoticonList) {
		this.name = name;
		this.line = line;
		this.row = row;
		this.iconUri = iconUri;
		this.iconName = iconName;
		this.showDelBtn = showDelBtn;
		this.itemPadding = itemPadding;
		this.horizontalSpacing = horizontalSpacing;
		this.verticalSpacing = verticalSpacing;
		this.emoticonList = emoticonList;
	}

	public String getName() {
		return name;
	}

	public int getLine() {
		return line;
	}

	public int getRow() {
		return row;
	}

	public String getIconUri() {
		return iconUri;
	}

	public String getIconName() {
		return iconName;
	}

	public boolean isShowDelBtn() {
		return showDelBtn;
	}

	public int getItemPadding() {
		return itemPadding;
	}

	public int getHorizontalSpacing() {
		return horizontalSpacing;
	}

	public int getVerticalSpacing() {
		return verticalSpacing;
	}

	/**
	 * Returns the same list object held by the set, so changes a caller makes to it change the
	 * set's contents.
	 */
	public ArrayList<EmoticonBean> getEmoticonList() {
		return emoticonList;
	}
}
