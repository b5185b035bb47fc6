// Stands in for the Easemob chat SDK 2.x (a small replacement): groups, through the chat relay's chat/group calls.
package com.easemob.chat;

import com.easemob.EMGroupChangeListener;
import com.easemob.exceptions.EaseMobException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The relay reports no group changes, so the listeners are kept but not called.
 */
public class EMGroupManager {

	private static final EMGroupManager instance = new EMGroupManager();

	private final List<EMGroupChangeListener> listeners = new CopyOnWriteArrayList<EMGroupChangeListener>();
	private final Map<String, EMGroup> groups = new Hashtable<String, EMGroup>();

	public static EMGroupManager getInstance() {
		return instance;
	}

	public void addGroupChangeListener(EMGroupChangeListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeGroupChangeListener(EMGroupChangeListener listener) {
		listeners.remove(listener);
	}

	/** The local groups live in memory (filled by createOrUpdateLocalGroup), so there is nothing to load. */
	public void loadAllGroups() {
	}

	/** The groups the current user belongs to (chat/group/list). */
	public List<EMGroup> getGroupsFromServer() throws EaseMobException {
		String user = EMChatManager.getInstance().getCurrentUser();
		if (user == null) {
			throw new EaseMobException("not logged in");
		}
		JSONArray list = call("chat/group/list", "username", user).optJSONArray("groups");
		List<EMGroup> result = new ArrayList<EMGroup>();
		for (int i = 0; list != null && i < list.length(); i++) {
			result.add(new EMGroup(list.optJSONObject(i)));
		}
		return result;
	}

	/** One group (chat/group/get). */
	public EMGroup getGroupFromServer(String groupId) throws EaseMobException {
		JSONObject group = call("chat/group/get", "groupId", groupId).optJSONObject("group");
		if (group == null) {
			throw new EaseMobException("no group " + groupId);
		}
		return new EMGroup(group);
	}

	public void createOrUpdateLocalGroup(EMGroup group) {
		groups.put(group.getGroupId(), group);
	}

	private static JSONObject call(String path, String... params) throws EaseMobException {
		try {
			JSONObject answer = EMChatManager.post(path, params);
			if (answer.optInt("code") != 1) {
				throw new EaseMobException(answer.optString("des", path + " refused"));
			}
			return answer;
		} catch (IOException e) {
			throw new EaseMobException(e.toString());
		}
	}
}
