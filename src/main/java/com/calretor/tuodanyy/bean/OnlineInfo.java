/*
 * Pairs a list of UserInfo entries for online users with one OnlineExtraInfo block. Both fields
 * are stored and returned as given, with no null checks.
 */
package com.calretor.tuodanyy.bean;

import java.util.List;

/**
 * 在线用户列表bean
 */
public class OnlineInfo {

	/** 用户信息集 */
	private List<UserInfo> UserInfos;

	/** 额外信息： */
	private OnlineExtraInfo OnlineExtraInfo;

	public List<UserInfo> getUserInfos() {
		return UserInfos;
	}

	public void setUserInfos(List<UserInfo> userInfos) {
		UserInfos = userInfos;
	}

	public OnlineExtraInfo getOnlineExtraInfo() {
		return OnlineExtraInfo;
	}

	public void setOnlineExtraInfo(OnlineExtraInfo onlineExtraInfo) {
		OnlineExtraInfo = onlineExtraInfo;
	}
	
}
