/*
 * Carries the content for sharing a page (title, description, link, picture and identifier)
 * together with a TopicID, a Pic and three Open values. All are plain fields behind getters and
 * setters with no logic.
 */
package com.calretor.tuodanyy.bean;

public class WebUrlInfo {

	private String ShareTitle;//分享的标题
	private String ShareDes;//分享的描述
	private String ShareUrl;//分享的url
	private String SharePic;//分享的图片地址
	private String OrderID;//分享内容的标识
	private String Pic;
	private int TopicID;
	/**
	 * The explicit 0 for OpenNative and OpenBrowser matches Java's int default; OpenDes, unlike
	 * the other strings here, starts as an empty string rather than null, so it reads non-null
	 * unless setOpenDes is given null.
	 */
	private int OpenNative = 0;
	private int OpenBrowser = 0;
	private String OpenDes = "";
	
	public int getOpenNative() {
		return OpenNative;
	}
	public void setOpenNative(int openNative) {
		OpenNative = openNative;
	}
	public int getOpenBrowser() {
		return OpenBrowser;
	}
	public void setOpenBrowser(int openBrowser) {
		OpenBrowser = openBrowser;
	}
	public String getOpenDes() {
		return OpenDes;
	}
	public void setOpenDes(String openDes) {
		OpenDes = openDes;
	}
	public int getTopicID() {
		return TopicID;
	}
	public void setTopicID(int topicID) {
		TopicID = topicID;
	}
	public String getPic() {
		return Pic;
	}
	public void setPic(String pic) {
		Pic = pic;
	}
	public String getOrderID() {
		return OrderID;
	}
	public void setOrderID(String orderID) {
		OrderID = orderID;
	}
	public String getShareTitle() {
		return ShareTitle;
	}
	public void setShareTitle(String shareTitle) {
		ShareTitle = shareTitle;
	}
	public String getShareDes() {
		return ShareDes;
	}
	public void setShareDes(String shareDes) {
		ShareDes = shareDes;
	}
	public String getShareUrl() {
		return ShareUrl;
	}
	public void setShareUrl(String shareUrl) {
		ShareUrl = shareUrl;
	}
	public String getSharePic() {
		return SharePic;
	}
	public void setSharePic(String sharePic) {
		SharePic = sharePic;
	}
	
}
