// Stand-in for the Easemob chat SDK's EMMessage: one chat message, sent or received.
package com.easemob.chat;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.easemob.exceptions.EaseMobException;

import java.util.UUID;

public class EMMessage implements Parcelable {

	public enum Type {
		/**
		 * Only text and command messages exist in this stub; the Easemob SDK also has image,
		 * voice, video, location and file message types.
		 */
		TXT, CMD
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum Status {
		CREATE, INPROGRESS, SUCCESS, FAIL
	}

	Type type;
	public Direct direct;
	public Status status = Status.CREATE;
	public boolean isAcked;
	boolean unread;
	private ChatType chatType = ChatType.Chat;
	private String msgId = UUID.randomUUID().toString();
	private String from;
	private String to;
	private long msgTime = System.currentTimeMillis();
	private MessageBody body;
	private Bundle attributes = new Bundle();

	EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
	}

	/**
	 * A message from the logged-in user.
	 */
	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type, Direct.SEND);
		message.from = EMChatManager.getInstance().currentUser;
		return message;
	}

	/**
	 * A message to the logged-in user; it counts as unread until its conversation is read.
	 */
	public static EMMessage createReceiveMessage(Type type) {
		EMMessage message = new EMMessage(type, Direct.RECEIVE);
		message.to = EMChatManager.getInstance().currentUser;
		message.unread = true;
		return message;
	}

	public Type getType() {
		return type;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	/**
	 * The user name or group id the message goes to.
	 */
	public void setReceipt(String username) {
		this.to = username;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public MessageBody getBody() {
		return body;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	/**
	 * Only string and boolean attributes can be set here, and only strings can be read back. The
	 * Easemob SDK also takes int and JSON values and reads each type with its own getter.
	 */
	public void setAttribute(String name, String value) {
		attributes.putString(name, value);
	}

	public void setAttribute(String name, boolean value) {
		attributes.putBoolean(name, value);
	}

	public String getStringAttribute(String name) throws EaseMobException {
		String value = attributes.getString(name);
		if (value == null) {
			throw new EaseMobException("attribute " + name + " not found");
		}
		return value;
	}

	/**
	 * The copy of this sent message that a recipient receives, unread.
	 */
	EMMessage receivedCopy() {
		EMMessage copy = new EMMessage(type, Direct.RECEIVE);
		copy.status = Status.SUCCESS;
		copy.unread = true;
		copy.chatType = chatType;
		copy.msgId = msgId;
		copy.from = from;
		copy.to = to;
		copy.msgTime = msgTime;
		copy.body = body;
		copy.attributes = new Bundle(attributes);
		return copy;
	}

	/**
	 * The id of the conversation the message belongs to: the other user, or the group.
	 */
	String getConversationId() {
		if (chatType == ChatType.Chat && direct == Direct.RECEIVE) {
			return from;
		}
		return to;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(type.name());
		dest.writeString(direct.name());
		dest.writeString(status.name());
		dest.writeString(chatType.name());
		dest.writeString(msgId);
		dest.writeString(from);
		dest.writeString(to);
		dest.writeLong(msgTime);
		dest.writeInt(isAcked ? 1 : 0);
		dest.writeInt(unread ? 1 : 0);
		dest.writeBundle(attributes);
		if (body instanceof TextMessageBody) {
			dest.writeString(((TextMessageBody) body).getMessage());
		} else if (body instanceof CmdMessageBody) {
			dest.writeString(((CmdMessageBody) body).action);
		} else {
			dest.writeString(null);
		}
	}

	public static final Parcelable.Creator<EMMessage> CREATOR = new Parcelable.Creator<EMMessage>() {

		@Override
		public EMMessage createFromParcel(Parcel source) {
			EMMessage message = new EMMessage(Type.valueOf(source.readString()), Direct.valueOf(source.readString()));
			message.status = Status.valueOf(source.readString());
			message.chatType = ChatType.valueOf(source.readString());
			message.msgId = source.readString();
			message.from = source.readString();
			message.to = source.readString();
			message.msgTime = source.readLong();
			message.isAcked = source.readInt() == 1;
			message.unread = source.readInt() == 1;
			message.attributes = source.readBundle(EMMessage.class.getClassLoader());
			String content = source.readString();
			if (content != null) {
				message.body = message.type == Type.CMD ? new CmdMessageBody(content) : new TextMessageBody(content);
			}
			return message;
		}

		@Override
		public EMMessage[] newArray(int size) {
			return new EMMessage[size];
		}
	};
}
