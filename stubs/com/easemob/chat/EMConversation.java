// Stand-in for the Easemob chat SDK's EMConversation: the messages with one user or in one group, held in memory.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	private String username;
	private boolean isGroup;
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private int unreadMsgCount;

	EMConversation(String username, boolean isGroup) {
		this.username = username;
		this.isGroup = isGroup;
	}

	/**
	 * The other user's name, or the group id.
	 */
	public String getUserName() {
		return username;
	}

	public boolean isGroup() {
		return isGroup;
	}

	/**
	 * Adds the message once (by id); an unread received message raises the unread count.
	 */
	public void addMessage(EMMessage message) {
		if (getMessage(message.getMsgId()) != null) {
			return;
		}
		if (message.getChatType() == EMMessage.ChatType.GroupChat) {
			isGroup = true;
		}
		messages.add(message);
		if (message.direct == EMMessage.Direct.RECEIVE && message.unread) {
			unreadMsgCount++;
		}
	}

	public EMMessage getMessage(String msgId) {
		for (EMMessage message : messages) {
			if (message.getMsgId().equals(msgId)) {
				return message;
			}
		}
		return null;
	}

	public List<EMMessage> getAllMessages() {
		return messages;
	}

	public EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void markAllMessagesAsRead() {
		for (EMMessage message : messages) {
			message.unread = false;
		}
		unreadMsgCount = 0;
	}
}
