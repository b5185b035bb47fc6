// Stands in for the Easemob chat SDK 2.x (a small replacement): one conversation with a user, a group or a room.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * All its messages are in memory, oldest first (the device's store is loaded whole), so there is
 * never more to load.
 */
public class EMConversation {

	public enum EMConversationType {
		Chat, GroupChat, ChatRoom
	}

	private final String username;
	EMConversationType type;
	final List<EMMessage> messages = Collections.synchronizedList(new ArrayList<EMMessage>());

	EMConversation(String username, EMConversationType type) {
		this.username = username;
		this.type = type;
	}

	public List<EMMessage> getAllMessages() {
		return messages;
	}

	/** The message at that position, which counts as read from now on. */
	public EMMessage getMessage(int position) {
		EMMessage msg = messages.get(position);
		if (msg.unread) {
			msg.unread = false;
			EMChatManager.instance.save();
		}
		return msg;
	}

	public void addMessage(EMMessage msg) {
		if (add(msg)) {
			EMChatManager.instance.save();
		}
	}

	/** Appends the message unless one with its id is here already. */
	boolean add(EMMessage msg) {
		synchronized (messages) {
			for (EMMessage old : messages) {
				if (old.getMsgId() != null && old.getMsgId().equals(msg.getMsgId())) {
					return false;
				}
			}
			return messages.add(msg);
		}
	}

	public void removeMessage(String msgId) {
		boolean removed = false;
		synchronized (messages) {
			for (Iterator<EMMessage> it = messages.iterator(); it.hasNext();) {
				if (it.next().getMsgId().equals(msgId)) {
					it.remove();
					removed = true;
				}
			}
		}
		if (removed) {
			EMChatManager.instance.save();
		}
	}

	public EMMessage getLastMessage() {
		synchronized (messages) {
			return messages.isEmpty() ? null : messages.get(messages.size() - 1);
		}
	}

	public int getUnreadMsgCount() {
		int count = 0;
		synchronized (messages) {
			for (EMMessage msg : messages) {
				if (msg.unread) {
					count++;
				}
			}
		}
		return count;
	}

	public void markAllMessagesAsRead() {
		boolean changed = false;
		synchronized (messages) {
			for (EMMessage msg : messages) {
				changed |= msg.unread;
				msg.unread = false;
			}
		}
		if (changed) {
			EMChatManager.instance.save();
		}
	}

	public int getMsgCount() {
		return messages.size();
	}

	public int getAllMsgCount() {
		return messages.size();
	}

	public List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
		return new ArrayList<EMMessage>();
	}

	public List<EMMessage> loadMoreGroupMsgFromDB(String startMsgId, int pageSize) {
		return new ArrayList<EMMessage>();
	}

	/** The conversation's id: the other user's id, or the group or room id. */
	public String getUserName() {
		return username;
	}

	public boolean isGroup() {
		return type != EMConversationType.Chat;
	}
}
