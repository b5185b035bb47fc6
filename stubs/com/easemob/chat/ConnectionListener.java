// Stands in for the Easemob chat SDK 2.x (a small replacement): the listener of the connection to the chat relay.
package com.easemob.chat;

public interface ConnectionListener {

	void onConnecting(String progress);

	void onConnected();

	/** error is the relay's reason, e.g. one containing "conflict" when it signs this device out. */
	void onDisConnected(String error);

	void onReConnecting();

	void onReConnected();
}
