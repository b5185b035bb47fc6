// Stands in for the Easemob chat SDK 2.x (a small replacement): a chat message.
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * Its JSON form (toJson) is what the device stores, what a Parcel carries and what the chat relay
 * passes on as the message body.
 */
public class EMMessage implements Parcelable {

	public enum Type {
		TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD
	}

	public enum ChatType {
		Chat, GroupChat, ChatRoom
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum Status {
		SUCCESS, FAIL, INPROGRESS, CREATE
	}

	public Direct direct;
	public Status status = Status.CREATE;
	/** The receiver has read it (or, for a received message, the read receipt went out). */
	public boolean isAcked;
	public boolean isDelivered;
	/** Percent of the file sent or fetched. */
	public int progress;
	/** A received message not seen yet (counted by the conversation). */
	boolean unread;
	long msgTime;
	private final Type type;
	private ChatType chatType = ChatType.Chat;
	private String msgId;
	private String from;
	private String to;
	private MessageBody body;
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	private EMMessage(Type type) {
		this.type = type;
		msgId = UUID.randomUUID().toString();
		msgTime = System.currentTimeMillis();
	}

	/** A message of the current user, to be sent (status CREATE). */
	public static EMMessage createSendMessage(Type type) {
		EMMessage msg = new EMMessage(type);
		msg.direct = Direct.SEND;
		msg.from = EMChatManager.getInstance().getCurrentUser();
		return msg;
	}

	public static EMMessage createReceiveMessage(Type type) {
		EMMessage msg = new EMMessage(type);
		msg.direct = Direct.RECEIVE;
		msg.status = Status.SUCCESS;
		return msg;
	}

	public Type getType() {
		return type;
	}

	public MessageBody getBody() {
		return body;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	/** The receiver: a user id, or a group or room id. */
	public void setReceipt(String to) {
		this.to = to;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public synchronized void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public synchronized void setAttribute(String key, boolean value) {
		attributes.put(key, value);
	}

	public synchronized String getStringAttribute(String key) throws EaseMobException {
		Object value = attributes.get(key);
		if (value == null) {
			throw new EaseMobException("no attribute " + key);
		}
		return value.toString();
	}

	public synchronized String getStringAttribute(String key, String defaultValue) {
		Object value = attributes.get(key);
		return value == null ? defaultValue : value.toString();
	}

	public synchronized boolean getBooleanAttribute(String key, boolean defaultValue) {
		Object value = attributes.get(key);
		return value instanceof Boolean ? (Boolean) value : defaultValue;
	}

	public void setAcked(boolean acked) {
		isAcked = acked;
	}

	public void setDelivered(boolean delivered) {
		isDelivered = delivered;
	}

	synchronized JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("msgId", msgId).put("from", from).put("to", to).put("type", type.name())
				.put("chatType", chatType.name()).put("direct", direct.name()).put("status", status.name())
				.put("time", msgTime).put("isAcked", isAcked).put("isDelivered", isDelivered).put("unread", unread)
				.put("attributes", new JSONObject(attributes));
		JSONObject bodyJson = new JSONObject();
		if (body != null) {
			body.write(bodyJson);
		}
		return json.put("body", bodyJson);
	}

	static EMMessage fromJson(JSONObject json) throws JSONException {
		EMMessage msg = new EMMessage(Type.valueOf(json.getString("type")));
		msg.msgId = json.optString("msgId", msg.msgId);
		msg.from = json.optString("from", null);
		msg.to = json.optString("to", null);
		msg.chatType = ChatType.valueOf(json.optString("chatType", ChatType.Chat.name()));
		msg.direct = Direct.valueOf(json.optString("direct", Direct.RECEIVE.name()));
		msg.status = Status.valueOf(json.optString("status", Status.SUCCESS.name()));
		msg.msgTime = json.optLong("time", msg.msgTime);
		msg.isAcked = json.optBoolean("isAcked");
		msg.isDelivered = json.optBoolean("isDelivered");
		msg.unread = json.optBoolean("unread");
		JSONObject attributes = json.optJSONObject("attributes");
		if (attributes != null) {
			for (Iterator<String> keys = attributes.keys(); keys.hasNext();) {
				String key = keys.next();
				msg.attributes.put(key, attributes.get(key));
			}
		}
		JSONObject bodyJson = json.optJSONObject("body");
		msg.body = MessageBody.read(msg.type, bodyJson != null ? bodyJson : new JSONObject());
		return msg;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		try {
			dest.writeString(toJson().toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static final Parcelable.Creator<EMMessage> CREATOR = new Parcelable.Creator<EMMessage>() {
		@Override
		public EMMessage createFromParcel(Parcel source) {
			try {
				return fromJson(new JSONObject(source.readString()));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public EMMessage[] newArray(int size) {
			return new EMMessage[size];
		}
	};
}
