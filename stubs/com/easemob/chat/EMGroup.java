// Stands in for the Easemob chat SDK 2.x (a small replacement): a group as the chat relay answers it.
package com.easemob.chat;

import org.json.JSONObject;

public class EMGroup {

	private final String groupId;

	EMGroup(JSONObject group) {
		groupId = group.optString("groupId");
	}

	public String getGroupId() {
		return groupId;
	}
}
