/*
 * Holds the title, body text and button label for a custom pop-up dialog, each a plain string
 * stored and read through its own getter and setter.
 */
package com.calretor.tuodanyy.bean;

/**
 * 自定义弹出框内容bean
 */
public class DialogContentInfo {
	
	/** 标题 */
	private String Title;

	/** 正文 */
	private String Content;

	/** 按钮 */
	private String Button;

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getButton() {
		return Button;
	}

	public void setButton(String button) {
		Button = button;
	}
}
