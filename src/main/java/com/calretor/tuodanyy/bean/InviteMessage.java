/*
 * Holds one group-related notice: who sent it, when, which group, the attached reason text, and a
 * status saying what kind of event it was. The status comes from the nested enum, which covers
 * invitations, join requests and their answers, removal from a group and the group being
 * dissolved.
 */
package com.calretor.tuodanyy.bean;

/**
 * 群邀请、入群申请及群通知
 */
public class InviteMessage {
	private String from;
	private long time;
	/** 附加内容，有时以"|"拼接多个字段 */
	private String reason;
	/**
	 * Null until setStatus is called. Code that switches on the status needs it set first.
	 */
	private InviteMesageStatus status;
	private String groupId;
	private String groupName;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public InviteMesageStatus getStatus() {
		return status;
	}

	public void setStatus(InviteMesageStatus status) {
		this.status = status;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * The six values split into events that need an answer (BEINVITEED, BEAPPLYED) and events that
	 * only inform (the other four).
	 */
	public enum InviteMesageStatus {
		/** 被邀请入群 */
		BEINVITEED,
		/** 收到入群申请 */
		BEAPPLYED,
		/** 入群申请被同意 */
		BEAGREED,
		/** 入群申请被拒绝 */
		BEREFUSED,
		/** 被移出群 */
		KICKED,
		/** 群被解散 */
		GROUPDELED
	}
}
