// Stand-in for the Hyphenate (Easemob) IM SDK: no IM server here. The client logs in at once
// (any user name and password) and keeps conversations in memory (EMChatManager); logout forgets
// them. Callbacks run on the calling thread.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

public class EMClient {
	private static final EMClient INSTANCE = new EMClient();
	private final EMChatManager chatManager = new EMChatManager();
	private String currentUser;

	public static EMClient getInstance() {
		return INSTANCE;
	}

	public void login(String userName, String password, EMCallBack callback) {
		currentUser = userName;
		callback.onSuccess();
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public void logout(boolean unbindToken) {
		currentUser = null;
		chatManager.clear();
	}

	public void logout(boolean unbindToken, EMCallBack callback) {
		logout(unbindToken);
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public EMChatManager chatManager() {
		return chatManager;
	}
}
