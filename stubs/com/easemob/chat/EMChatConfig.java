// Stands in for the Easemob chat SDK 2.x (a small replacement): the chat configuration.
package com.easemob.chat;

public class EMChatConfig {

	private static final EMChatConfig instance = new EMChatConfig();

	/** Files are fetched by their full URL; the key only names this app. */
	public String APPKEY = "tuodanyy#chat";

	public static EMChatConfig getInstance() {
		return instance;
	}

	/** Where the chat relay keeps files: the server's files/ path, or null without a server. */
	public String getStorageUrl() {
		String server = System.getProperty("tuodanyy.server");
		return server == null ? null : server + "files/";
	}
}
