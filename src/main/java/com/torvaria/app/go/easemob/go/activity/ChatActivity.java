/*
 * Shows one Easemob conversation, one-to-one or group, and sends text messages into it. initDatas
 * reads the intent, picks the conversation id, sets the title and binds an adapter over the
 * conversation's messages. initListeners then wires the send button and, when group JSON came
 * along, the details button. onResume marks every message read and redraws, so conversation and
 * mAdapter from initDatas must exist by then. sendText adds a message to the conversation, sends
 * it and redraws, and the adapter renders each message as a name-and-time line over its text.
 */
package com.torvaria.app.go.easemob.go.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.DateUtils;
import com.torvaria.app.go.ActivechatDetailsActivity;
import com.torvaria.app.go.ClubDetailActivity;
import com.torvaria.app.go.R;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.Active;
import com.torvaria.app.go.entitys.Club;
import com.torvaria.app.go.entitys.User;
import com.torvaria.app.go.utils.Utils;

import java.util.Date;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.utils.JsonDecoder;

/**
 * One chat: the messages with a user ("userId", the user as JSON in "intent_data") or in a group
 * (chatType 2, "groupId", the activity (type 10) or else the club as JSON in "group").
 */
public class ChatActivity extends com.torvaria.app.go.BaseActivity implements View.OnClickListener {

	/** The open chat screen, null when none is open. */
	public static ChatActivity activityInstance = null;
	/**
	 * Set and cleared at the same points as activityInstance.
	 */
	public static ChatActivity mInstance = null;

	private ListView mLvMessage;
	private EditText mEtContent;
	private Button mBtnSend;
	/**
	 * 2 selects a group chat; any other value, including the default 1 when the extra is missing,
	 * selects a one-to-one chat.
	 */
	private int chatType;
	/**
	 * The group id or the other user's id; used both as the conversation id and as the receipt of
	 * every sent message.
	 */
	private String toChatUsername;
	/**
	 * JSON of the activity or club behind a group chat; stays null for one-to-one chats or when no
	 * "group" extra came, and then the details button is neither shown nor wired.
	 */
	private String groupJson;
	private EMConversation conversation;
	private MessageAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityInstance = this;
		mInstance = this;
		setContentView(R.layout.chat_activity);
	}

	@Override
	protected void initViews() {
		mLvMessage = (ListView) findViewById(R.id.chat_list);
		mEtContent = (EditText) findViewById(R.id.chat_et_content);
		mBtnSend = (Button) findViewById(R.id.chat_btn_send);
	}

	@Override
	protected void initDatas() {
		chatType = getIntent().getIntExtra("chatType", 1);
		if (chatType == 2) { // 群聊
			toChatUsername = getIntent().getStringExtra("groupId");
			groupJson = getIntent().getStringExtra("group");
			// The app's server let the user into the group, so it is one of the user's groups.
			// The group is fetched off the UI thread, where no network request may run.
			if (EMGroupManager.getInstance().getGroup(toChatUsername) == null) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// Stores the server's copy locally so later getGroup calls find it; a
							// failure is only printed and the chat still opens.
							EMGroupManager.getInstance().createOrUpdateLocalGroup(
									EMGroupManager.getInstance().getGroupFromServer(toChatUsername));
						} catch (EaseMobException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
			// With no group JSON the title falls back to the raw group id.
			String title = toChatUsername;
			// The intent type decides how the JSON is read: an activity titles the chat with its
			// call text, anything else is read as a club and titled with its name.
			if (groupJson != null && getIntentType() == Constants.TYPE.TYPE_GROUP_ACTIVE) {
				Active active = JsonDecoder.jsonToObject(groupJson, Active.class);
				title = active.getCallText();
			} else if (groupJson != null) {
				Club club = JsonDecoder.jsonToObject(groupJson, Club.class);
				title = club.getName();
			}
			setTitle(title);
			if (groupJson != null) {
				getIbRight().setImageResource(android.R.drawable.ic_menu_info_details);
			}
		} else { // 单聊
			toChatUsername = getIntent().getStringExtra("userId");
			// The intent's user JSON is used first; if it gives null, the cached user for this id
			// is tried, and the title falls back to the id itself.
			User user = JsonDecoder.jsonToObject(getIntentData(), User.class);
			if (user == null) {
				user = Constants.CACHES.USER_MAP.get(toChatUsername);
			}
			setTitle(user != null ? user.getNickname() : toChatUsername);
		}
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		// The adapter gets the list the conversation returns here; refresh only asks the adapter
		// to redraw.
		mAdapter = new MessageAdapter(this, conversation.getAllMessages());
		mLvMessage.setAdapter(mAdapter);
	}

	@Override
	protected void initListeners() {
		mBtnSend.setOnClickListener(this);
		// Mirrors the check that shows the icon, so the button only gets this listener when there
		// is group JSON to pass on.
		if (groupJson != null) {
			getIbRight().setOnClickListener(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Messages may have been saved while away; all of them are read now.
		conversation.markAllMessagesAsRead();
		refresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityInstance = null;
		mInstance = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_btn_send:
			sendText(mEtContent.getText().toString());
			break;
		case R.id.iv_right: // 群聊详情
			if (getIntentType() == Constants.TYPE.TYPE_GROUP_ACTIVE) {
				intent(ActivechatDetailsActivity.class, groupJson, Constants.TYPE.TYPE_GROUP_ACTIVE);
			} else {
				// Any group that is not an activity opens the club details with type 2.
				intent(ClubDetailActivity.class, groupJson, 2);
			}
			break;
		default:
			break;
		}
	}

	public String getToChatUsername() {
		return toChatUsername;
	}

	/**
	 * Sends a text message; it stays in the list marked failed if it could not be sent.
	 */
	private void sendText(String content) {
		// Blank or whitespace-only text, such as "   ", returns before any message is built, and
		// the box keeps its text.
		if (content.trim().isEmpty()) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		if (chatType == 2) {
			// One-to-one messages keep the SDK's default chat type.
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.addBody(new TextMessageBody(content));
		message.setReceipt(toChatUsername);
		// The message is added before sending, so it is in the list even when sendMessage throws;
		// the adapter then shows its status.
		conversation.addMessage(message);
		try {
			EMChatManager.getInstance().sendMessage(message);
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
		// The box is cleared whether or not the send succeeded.
		mEtContent.setText("");
		refresh();
	}

	private void refresh() {
		mAdapter.notifyDataSetChanged();
		// Selects the last row, index count minus one, so the newest message is in view.
		mLvMessage.setSelection(mAdapter.getCount() - 1);
	}

	/**
	 * The nickname of a sender: the user, a cached user or a member of this group, else the user name.
	 */
	private String getNickname(EMMessage message) {
		// Own messages take the cached logged-in user's nickname; without a cached user they fall
		// through to the lookup below.
		if (message.direct == EMMessage.Direct.SEND && Constants.CACHES.USER != null) {
			return Constants.CACHES.USER.getNickname();
		}
		String from = message.getFrom();
		User user = Constants.CACHES.USER_MAP.get(from);
		if (user == null && chatType == 2) {
			// For group chats the activity member map is tried first, then the club member map,
			// both keyed by the group id.
			Map<String, User> members = Constants.CACHES.ACTIVE_USER_MAP.get(toChatUsername);
			if (members == null) {
				members = Constants.CACHES.CLUB_USER_MAP.get(toChatUsername);
			}
			if (members != null) {
				user = members.get(from);
			}
		}
		return user != null ? user.getNickname() : from;
	}

	private class MessageAdapter extends ArrayAdapter<EMMessage> {

		public MessageAdapter(Context context, List<EMMessage> messages) {
			// simple_list_item_2 gives two lines: text1 for the sender line and text2 for the
			// message text.
			super(context, android.R.layout.simple_list_item_2, android.R.id.text1, messages);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The superclass fills text1 from the message's toString; the sender line below
			// overwrites it.
			convertView = super.getView(position, convertView, parent);
			TextView tvName = (TextView) convertView.findViewById(android.R.id.text1);
			TextView tvContent = (TextView) convertView.findViewById(android.R.id.text2);
			EMMessage message = getItem(position);
			// The line is the nickname, two spaces, then the formatted send time; a failed message
			// gets its marker appended after two more spaces.
			String name = getNickname(message) + "  " + DateUtils.getTimestampString(new Date(message.getMsgTime()));
			if (message.status == EMMessage.Status.FAIL) {
				name += "  发送失败";
			}
			tvName.setText(name);
			// Only text bodies set the content line.
			if (message.getBody() instanceof TextMessageBody) {
				tvContent.setText(Utils.getText(getContext(), ((TextMessageBody) message.getBody()).getMessage()));
			}
			return convertView;
		}
	}
}
