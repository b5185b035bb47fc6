// Stands in for the Easemob chat SDK 2.x (a small replacement): a command body (not shown, only handled).
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdMessageBody extends MessageBody {

	public String action;

	public CmdMessageBody(String action) {
		this.action = action;
	}

	@Override
	void write(JSONObject json) throws JSONException {
		json.put("action", action);
	}
}
