// Stand-in for the Hyphenate (Easemob) IM SDK: conversations and messages in memory, one
// conversation per other user, keyed by that user's name. sendMessage() stores the message in the
// recipient's conversation. receiveMessage() is the stand-in's server side (tests use it): it
// stores an incoming message in the sender's conversation and tells the listeners at once.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	private final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
	private final List<EMMessageListener> listeners = new ArrayList<EMMessageListener>();

	EMChatManager() {
	}

	/** The conversation with this user, or null when there is none. */
	public EMConversation getConversation(String id) {
		return conversations.get(id);
	}

	public EMConversation getConversation(String id, EMConversation.EMConversationType type,
			boolean createIfNotExists) {
		EMConversation c = conversations.get(id);
		if (c == null && createIfNotExists) {
			c = new EMConversation(id);
			conversations.put(id, c);
		}
		return c;
	}

	public Map<String, EMConversation> getAllConversations() {
		return conversations;
	}

	public boolean deleteConversation(String id, boolean deleteMessages) {
		// Drops the messages even when deleteMessages is false. The SDK then keeps them in its
		// local store.
		return conversations.remove(id) != null;
	}

	public void sendMessage(EMMessage message) {
		getConversation(message.getTo(), EMConversation.EMConversationType.Chat, true).add(message);
	}

	public void receiveMessage(EMMessage message) {
		getConversation(message.getFrom(), EMConversation.EMConversationType.Chat, true).add(message);
		for (EMMessageListener l : new ArrayList<EMMessageListener>(listeners)) {
			l.onMessageReceived(Collections.singletonList(message));
		}
	}

	public void addMessageListener(EMMessageListener listener) {
		listeners.add(listener);
	}

	public void removeMessageListener(EMMessageListener listener) {
		listeners.remove(listener);
	}

	void clear() {
		conversations.clear();
	}
}
