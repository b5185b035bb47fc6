/*
 * Describes one goods category by id, name and colour string, built empty or from id and name.
 */
package com.calretor.tuodanyy.bean;

/**
 * 商品分类信息
 */
public class GoodsClassInfo {
	private int ClassID;
	private String ClassName;
	/**
	 * Stored as a string such as "#212342"; nothing here checks that format.
	 */
	private String ClassColor; //分类颜色 如：#212342
	
	public GoodsClassInfo() {}

	/**
	 * Sets only id and name, so `ClassColor` stays null until `setClassColor` is called.
	 */
	public GoodsClassInfo(int ClassID,String ClassName) {
		this.ClassID = ClassID;
		this.ClassName = ClassName;
	}

	public int getClassID() {
		return ClassID;
	}

	public void setClassID(int classID) {
		ClassID = classID;
	}

	public String getClassName() {
		return ClassName;
	}

	public void setClassName(String className) {
		ClassName = className;
	}

    public String getClassColor() {
        return ClassColor;
    }

    public void setClassColor(String classColor) {
        ClassColor = classColor;
    }
}
