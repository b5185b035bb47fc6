// Stands in for the Easemob chat SDK 2.x (a small replacement): a text body.
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class TextMessageBody extends MessageBody {

	private final String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	@Override
	void write(JSONObject json) throws JSONException {
		json.put("text", message);
	}
}
