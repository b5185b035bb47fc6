/*
 * Describes one app release with a display versionName, an integer versionNum, a download link,
 * release text and a phoneType code, all set and read through plain accessors.
 */
package com.calretor.tuodanyy.bean;

public class VersionInfo {
	
	private String versionName;
	private String downUrl;
	private String expression;	
	/**
	 * An int, so two releases can be ordered by plain numeric comparison.
	 */
	private int versionNum;
	private int phoneType;
	
	
	public int getVersionNum() {
		return versionNum;
	}
	public void setVersionNum(int versionNum) {
		this.versionNum = versionNum;
	}

	public int getPhoneType() {
		return phoneType;
	}
	public void setPhoneType(int phoneType) {
		this.phoneType = phoneType;
	}
	public String getDownUrl() {
		return downUrl;
	}
	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}
	public String getExpression() {
		return expression;
	}
	public void setExpression(String expression) {
		this.expression = expression;
	}
	public String getVersionName() {
		return versionName;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}	
}
