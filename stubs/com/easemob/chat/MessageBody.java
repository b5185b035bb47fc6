// Stands in for the Easemob chat SDK 2.x (a small replacement): the body of a message.
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MessageBody {

	/** Puts this body's fields into the message's JSON form. */
	abstract void write(JSONObject json) throws JSONException;

	static MessageBody read(EMMessage.Type type, JSONObject json) {
		switch (type) {
		case TXT:
			return new TextMessageBody(json.optString("text"));
		case LOCATION:
			return new LocationMessageBody(json.optString("address"), json.optDouble("latitude", 0),
					json.optDouble("longitude", 0));
		case CMD:
			return new CmdMessageBody(json.optString("action"));
		case IMAGE:
			return new ImageMessageBody().read(json);
		case VOICE:
			return new VoiceMessageBody().read(json);
		case VIDEO:
			return new VideoMessageBody().read(json);
		default:
			return new NormalFileMessageBody().read(json);
		}
	}
}
