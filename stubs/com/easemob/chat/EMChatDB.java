// Stands in for the Easemob chat SDK 2.x (a small replacement): writes message flags to the device's chat store.
package com.easemob.chat;

public class EMChatDB {

	private static final EMChatDB instance = new EMChatDB();

	public static EMChatDB getInstance() {
		return instance;
	}

	public void updateMessageAck(String msgId, boolean acked) {
		EMMessage msg = EMChatManager.getInstance().getMessage(msgId);
		if (msg != null) {
			msg.isAcked = acked;
			EMChatManager.instance.save();
		}
	}

	public void updateMessageDelivered(String msgId, boolean delivered) {
		EMMessage msg = EMChatManager.getInstance().getMessage(msgId);
		if (msg != null) {
			msg.isDelivered = delivered;
			EMChatManager.instance.save();
		}
	}
}
