/*
 * Carries extra display content for an online-user list: three titles, four picture strings and a
 * jump address. Each is exposed through a plain getter and setter pair, with no checks or defaults
 * in code, so Title2 and Title3 stay null unless they are set.
 */
package com.calretor.tuodanyy.bean;

/**
 * Held by OnlineInfo in its OnlineExtraInfo field.
 */
public class OnlineExtraInfo {
	/** 标题1 */
	private String Title1;

	//标题2，默认为空
	private String Title2;

	//标题3，默认为空
	private String Title3;

	/** 图片1 */
	private String Pic1;

	/** 图片2 */
	private String Pic2;

	/** 图片3 */
	private String Pic3;
	
	/** 图片4 */
	private String Pic4;
	
	/** 跳转地址 */
	private String Url;

	public String getTitle1() {
		return Title1;
	}

	public void setTitle1(String title1) {
		Title1 = title1;
	}

	public String getTitle2() {
		return Title2;
	}

	public void setTitle2(String title2) {
		Title2 = title2;
	}

	public String getTitle3() {
		return Title3;
	}

	public void setTitle3(String title3) {
		Title3 = title3;
	}

	public String getPic1() {
		return Pic1;
	}

	public void setPic1(String pic1) {
		Pic1 = pic1;
	}

	public String getPic2() {
		return Pic2;
	}

	public void setPic2(String pic2) {
		Pic2 = pic2;
	}

	public String getPic3() {
		return Pic3;
	}

	public void setPic3(String pic3) {
		Pic3 = pic3;
	}

	public String getPic4() {
		return Pic4;
	}

	public void setPic4(String pic4) {
		Pic4 = pic4;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}

}
