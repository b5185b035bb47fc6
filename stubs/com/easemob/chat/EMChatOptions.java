// Stands in for the Easemob chat SDK 2.x (a small replacement): the chat options.
package com.easemob.chat;

public class EMChatOptions {

	private boolean useSpeaker = true;
	private boolean noticeBySound = true;
	private boolean notificationEnable = true;
	private boolean noticedByVibrate = true;

	/** Voice messages play on the speaker (true) or the earpiece. */
	public boolean getUseSpeaker() {
		return useSpeaker;
	}

	public void setNoticeBySound(boolean noticeBySound) {
		this.noticeBySound = noticeBySound;
	}

	public void setNotificationEnable(boolean notificationEnable) {
		this.notificationEnable = notificationEnable;
	}

	public void setNoticedByVibrate(boolean noticedByVibrate) {
		this.noticedByVibrate = noticedByVibrate;
	}
}
