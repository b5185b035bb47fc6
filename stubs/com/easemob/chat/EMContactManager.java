// Stands in for the Easemob chat SDK 2.x (a small replacement): the blacklist, kept on the device.
package com.easemob.chat;

import android.content.SharedPreferences;

import com.easemob.exceptions.EaseMobException;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Per logged-in user; messages from a blacklisted user are dropped when they arrive.
 */
public class EMContactManager {

	private static final EMContactManager instance = new EMContactManager();

	public static EMContactManager getInstance() {
		return instance;
	}

	/** both (whether the blocked user may still get this user's messages) is not told apart. */
	public void addUserToBlackList(String username, boolean both) throws EaseMobException {
		change(username, true);
	}

	public void deleteUserFromBlackList(String username) throws EaseMobException {
		change(username, false);
	}

	boolean isBlocked(String username) {
		SharedPreferences prefs = EMChatManager.instance.prefs();
		String user = EMChatManager.instance.getCurrentUser();
		return prefs != null && user != null
				&& prefs.getStringSet("blacklist_" + user, Collections.<String>emptySet()).contains(username);
	}

	private synchronized void change(String username, boolean add) throws EaseMobException {
		SharedPreferences prefs = EMChatManager.getInstance().prefs();
		String user = EMChatManager.instance.getCurrentUser();
		if (prefs == null || user == null) {
			throw new EaseMobException("not logged in");
		}
		Set<String> blacklist = new HashSet<String>(prefs.getStringSet("blacklist_" + user, Collections.<String>emptySet()));
		if (add) {
			blacklist.add(username);
		} else {
			blacklist.remove(username);
		}
		prefs.edit().putStringSet("blacklist_" + user, blacklist).commit();
	}
}
