/*
 * Holds the name of one sub-entry in a job list, the element type of `JobInfo`'s child list.
 */
package com.calretor.tuodanyy.bean;

public class JobChildInfo {
	private String ChildName;

	public String getChildName() {
		return ChildName;
	}

	public void setChildName(String childName) {
		ChildName = childName;
	}

}
