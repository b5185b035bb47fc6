/*
 * Holds whether a video check is required, plus the summary text and button label to show with it.
 */
package com.calretor.tuodanyy.bean;

public class VedioCheckInfo {
	
	
	/**
	 * Left unset, it reads 0, the not-required value.
	 */
	private int  NeedVChk;//startVChk,//是否需要认证 0不需要，1需要
	private String Summary;//说明
	private String Button;//按钮:我要申请",
	
	public String getSummary() {
		return Summary;
	}
	public void setSummary(String summary) {
		Summary = summary;
	}
	public String getButton() {
		return Button;
	}
	public void setButton(String button) {
		Button = button;
	}
	public int getNeedVChk() {
		return NeedVChk;
	}
	public void setNeedVChk(int needVChk) {
		NeedVChk = needVChk;
	}
	
}
