// Stand-in for the Easemob chat SDK's EMChatManager: login, logout and the conversations of each user,
// all held in memory for the life of the process. It is the app's chat server too: a sent message is
// stored as sent and delivered, unread, into the conversations of its recipient or of the group's other
// members who have not blocked it (EMGroupManager). A recipient logged in now gets the new-message
// broadcast at once, one who is away once logged in again and the app is ready (EMChat.setAppInited).
package com.easemob.chat;

import android.app.ActivityThread;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class EMChatManager {

	private static EMChatManager instance = new EMChatManager();

	String currentUser;
	private EMChatOptions chatOptions = new EMChatOptions();
	private Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
	/** The conversations of each user that logged in, kept as the SDK keeps them per user. */
	private Map<String, Hashtable<String, EMConversation>> userConversations = new HashMap<String, Hashtable<String, EMConversation>>();
	/** The received messages of each user whose new-message broadcast is not sent yet. */
	private Map<String, List<EMMessage>> heldMessages = new HashMap<String, List<EMMessage>>();
	private List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
	/** The latest received message, shown by EMNotifier. */
	EMMessage lastReceivedMessage;

	public static EMChatManager getInstance() {
		return instance;
	}

	/**
	 * Any non-empty user name and password log in; the app's own server keeps the accounts.
	 */
	public void login(String username, String password, EMCallBack callback) {
		if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
			if (callback != null) {
				callback.onError(-1005, "invalid user name or password");
			}
			return;
		}
		currentUser = username;
		conversations = userConversations.get(username);
		if (conversations == null) {
			conversations = new Hashtable<String, EMConversation>();
			userConversations.put(username, conversations);
		}
		for (EMConnectionListener listener : getConnectionListeners()) {
			listener.onConnected();
		}
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/**
	 * Puts the user's conversations away until they log in again, and forgets their groups.
	 */
	public void logout(EMCallBack callback) {
		currentUser = null;
		lastReceivedMessage = null;
		conversations = new Hashtable<String, EMConversation>();
		EMGroupManager.getInstance().clear();
		EMContactManager.getInstance().clear();
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/**
	 * The nick names the user in a chat server's push notifications; the stand-in has none to update.
	 */
	public boolean updateCurrentUserNick(String nick) {
		return currentUser != null;
	}

	/**
	 * Conversations are held in memory only, so they are always loaded.
	 */
	public void loadAllConversations() {
	}

	/**
	 * The conversation with a user or in a group, made empty on first use.
	 */
	public synchronized EMConversation getConversation(String username) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username, EMGroupManager.getInstance().getGroup(username) != null);
			conversations.put(username, conversation);
		}
		return conversation;
	}

	public Hashtable<String, EMConversation> getAllConversations() {
		return conversations;
	}

	public boolean deleteConversation(String username, boolean isGroup) {
		return conversations.remove(username) != null;
	}

	public synchronized EMMessage getMessage(String msgId) {
		for (EMConversation conversation : conversations.values()) {
			EMMessage message = conversation.getMessage(msgId);
			if (message != null) {
				return message;
			}
		}
		return null;
	}

	public int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : new ArrayList<EMConversation>(conversations.values())) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	/**
	 * Stores a message in its conversation without sending it.
	 */
	public void saveMessage(EMMessage message) {
		getConversation(message.getConversationId()).addMessage(message);
		if (message.direct == EMMessage.Direct.RECEIVE) {
			lastReceivedMessage = message;
		}
	}

	/**
	 * Stores the message in its conversation, marks it sent and delivers it to the user or to the group's
	 * other members; fails when no user is logged in.
	 */
	public void sendMessage(EMMessage message) throws EaseMobException {
		if (currentUser == null) {
			message.status = EMMessage.Status.FAIL;
			throw new EaseMobException("not logged in");
		}
		message.setFrom(currentUser);
		getConversation(message.getTo()).addMessage(message);
		message.status = EMMessage.Status.SUCCESS;
		if (message.getChatType() == EMMessage.ChatType.GroupChat) {
			for (String member : EMGroupManager.getInstance().getMembers(message.getTo())) {
				if (!member.equals(currentUser) && !EMGroupManager.getInstance().isBlocked(member, message.getTo())) {
					deliver(message.receivedCopy(), member);
				}
			}
		} else {
			deliver(message.receivedCopy(), message.getTo());
		}
	}

	/**
	 * Adds a received message to the recipient's conversation with its sender or group, made if missing.
	 */
	private void deliver(EMMessage message, String recipient) {
		synchronized (this) {
			Hashtable<String, EMConversation> received = userConversations.get(recipient);
			if (received == null) {
				received = new Hashtable<String, EMConversation>();
				userConversations.put(recipient, received);
			}
			EMConversation conversation = received.get(message.getConversationId());
			if (conversation == null) {
				conversation = new EMConversation(message.getConversationId(),
						message.getChatType() == EMMessage.ChatType.GroupChat);
				received.put(message.getConversationId(), conversation);
			}
			conversation.addMessage(message);
			List<EMMessage> held = heldMessages.get(recipient);
			if (held == null) {
				held = new ArrayList<EMMessage>();
				heldMessages.put(recipient, held);
			}
			held.add(message);
		}
		if (recipient.equals(currentUser)) {
			sendHeldBroadcasts();
		}
	}

	/**
	 * Sends the new-message broadcast of each message held for the logged-in user, one after another, as
	 * the SDK does for the messages that came while the user was away once the app is ready.
	 */
	void sendHeldBroadcasts() {
		EMMessage message;
		synchronized (this) {
			List<EMMessage> held = heldMessages.get(currentUser);
			if (held == null || held.isEmpty()) {
				return;
			}
			message = held.remove(0);
		}
		lastReceivedMessage = message;
		// The app hands the stand-in no context, so the broadcast goes out through the application's.
		ActivityThread.currentApplication().sendOrderedBroadcast(new Intent(getNewMessageBroadcastAction())
				.putExtra("from", message.getFrom()).putExtra("msgid", message.getMsgId()), null,
				new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						sendHeldBroadcasts();
					}
				}, null, 0, null, null);
	}

	public EMChatOptions getChatOptions() {
		return chatOptions;
	}

	public void setChatOptions(EMChatOptions options) {
		this.chatOptions = options;
	}

	/**
	 * A listener added while logged in hears at once that the connection is up.
	 */
	public void addConnectionListener(EMConnectionListener listener) {
		synchronized (connectionListeners) {
			connectionListeners.add(listener);
		}
		if (currentUser != null) {
			listener.onConnected();
		}
	}

	/**
	 * The app came to the front: the new-message notification is cleared.
	 */
	public void activityResumed() {
		EMNotifier.cancelNotification();
	}

	/**
	 * The stand-in places no calls, so there is never one to end.
	 */
	public void endCall() {
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg";
	}

	public String getAckMessageBroadcastAction() {
		return "easemob.ackmsg";
	}

	public String getCmdMessageBroadcastAction() {
		return "easemob.cmdmsg";
	}

	public String getIncomingCallBroadcastAction() {
		return "easemob.incomingcall";
	}

	private List<EMConnectionListener> getConnectionListeners() {
		synchronized (connectionListeners) {
			return new ArrayList<EMConnectionListener>(connectionListeners);
		}
	}
}
