// Stand-in for the Hyphenate (Easemob) IM SDK: one message. A sent message comes from
// createTxtSendMessage (from the logged-in user); an incoming one from createReceiveMessage plus
// setFrom/addBody (to the logged-in user, unread), then EMChatManager.receiveMessage. String
// attributes carry extra fields, as the SDK's message extensions do.
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage {
	public enum Type {
		TXT
	}

	private final String msgId = UUID.randomUUID().toString();
	private final long msgTime = System.currentTimeMillis();
	private final Map<String, String> attributes = new HashMap<String, String>();
	private String from;
	private String to;
	private EMMessageBody body;
	boolean unread;

	public static EMMessage createTxtSendMessage(String content, String username) {
		EMMessage m = new EMMessage();
		m.from = EMClient.getInstance().getCurrentUser();
		m.to = username;
		m.body = new EMTextMessageBody(content);
		return m;
	}

	public static EMMessage createReceiveMessage(Type type) {
		EMMessage m = new EMMessage();
		m.to = EMClient.getInstance().getCurrentUser();
		m.unread = true;
		return m;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void addBody(EMMessageBody body) {
		this.body = body;
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public String getStringAttribute(String name, String defaultValue) {
		String v = attributes.get(name);
		return v == null ? defaultValue : v;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public String getMsgId() {
		return msgId;
	}

	public EMMessageBody getBody() {
		return body;
	}
}
