/*
 * Holds a reply's numeric result flag and its text, the same ChatFlag and ChatDes pair that
 * UserInfo carries.
 */
package com.calretor.tuodanyy.bean;

public class UserMeetReply {
	
	private int ChatFlag;
	private String ChatDes;
	public int getChatFlag() {
		return ChatFlag;
	}
	public void setChatFlag(int chatFlag) {
		ChatFlag = chatFlag;
	}
	public String getChatDes() {
		return ChatDes;
	}
	public void setChatDes(String chatDes) {
		ChatDes = chatDes;
	}
}
