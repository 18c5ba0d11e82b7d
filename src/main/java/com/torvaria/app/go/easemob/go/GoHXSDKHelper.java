/*
 * Adapts the base chat SDK helper to this app. It builds notification text and click intents from
 * incoming messages, looking up senders and groups in the shared Constants.CACHES maps. Connection
 * conflicts and account removal both open MainActivity. It also registers the incoming-call
 * receiver and supplies a GoHXSDKModel. The contact list is loaded lazily from the model and
 * dropped on successful logout. intentGroupChat and intentChat write the passed objects into those
 * caches before building ChatActivity intents, so notification clicks and other callers share the
 * same state.
 */
package com.torvaria.app.go.easemob.go;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.torvaria.app.go.GoApplication;
import com.torvaria.app.go.LoginActivity;
import com.torvaria.app.go.MainActivity;
import com.torvaria.app.go.R;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.easemob.applib.controller.HXSDKHelper;
import com.torvaria.app.go.easemob.applib.model.HXSDKModel;
import com.torvaria.app.go.easemob.go.activity.ChatActivity;
import com.torvaria.app.go.easemob.go.domain.User;
import com.torvaria.app.go.easemob.go.receiver.CallReceiver;
import com.torvaria.app.go.easemob.go.utils.CommonUtils;
import com.torvaria.app.go.entitys.Active;
import com.torvaria.app.go.entitys.Friend;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.utils.JsonDecoder;

public class GoHXSDKHelper extends HXSDKHelper {

	@Override
	protected void initHXOptions() {
		super.initHXOptions();
	}

	@Override
	protected OnMessageNotifyListener getMessageNotifyListener() {
		return new OnMessageNotifyListener() {

			@Override
			public String onNewMessageNotify(EMMessage message) {
				// Its return value is not used here; only the call is made before the digest is
				// built.
				GoApplication.getInstance().getChatInfo(message, false);
				String chinfo = CommonUtils.getMessageDigest(message, appContext);
				String from = message.getFrom();
				if (message.getType() == EMMessage.Type.TXT)
					chinfo = chinfo.replaceAll("\\[.{2,3}\\]", "[表情]"); 
				// Senders are looked up by chat id; a sender missing from USER_MAP gets the
				// stranger prefix instead of a name.
				com.torvaria.app.go.entitys.User user = Constants.CACHES.USER_MAP.get(from);
				String username = null;
				if(user != null) {
					// Name precedence is the friend's non-empty ftoUName, then the user's
					// nickname; a friend entry with an empty ftoUName, or no friend entry at all,
					// falls back to the nickname.
					com.torvaria.app.go.entitys.User userTemp = Constants.CACHES.FRIEND_MAP.get(user.getUsername());
					if(userTemp != null) {
						Friend friend = userTemp.getFriend();
						if(friend != null) {
							username = friend.getFtoUName();
							if(username == null || username.isEmpty())
								username = user.getNickname();
						} else {
							username = user.getNickname();
						}
					} else {
						username = user.getNickname();
					}
					return username + ": " + chinfo;
				} else {
					return "陌生人: " + chinfo;
				}
			}

			@Override
			public String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum) {
				// Null here, as for the title below, means no custom text is supplied.
				return null;
			}

			@Override
			public int onSetSmallIcon(EMMessage message) {
				return R.drawable.notify_icon;
			}

			@Override
			public String onSetNotificationTitle(EMMessage message) {
				// 修改标题
				// 这里使用默认
				return null;
			}

		};
	}

	@Override
	protected OnNotificationClickListener getNotificationClickListener() {
		return new OnNotificationClickListener() {

			@Override
			public Intent onNotificationClick(EMMessage message) {
				Intent intent = null;
				// With no cached user, it is restored from the "user" JSON in the "data"
				// preferences; missing or empty JSON sends the click to LoginActivity instead of a
				// chat.
				if (Constants.CACHES.USER == null) {
					String json = appContext.getSharedPreferences("data", Context.MODE_APPEND).getString("user", null);
					if (json == null || json.isEmpty()) {
						intent = new Intent(appContext, LoginActivity.class);
						return intent;
					}
					Constants.CACHES.USER = JsonDecoder.jsonToObject(json,
							com.torvaria.app.go.entitys.User.class);
				}
				intent = new Intent(appContext, ChatActivity.class);
				EMMessage.ChatType chatType = message.getChatType();
				// Every chat type other than single chat takes this branch. A cached Active yields
				// the full group intent; otherwise only groupId and chatType 2 are set.
				if (chatType != EMMessage.ChatType.Chat) { //group chat
					Active active = Constants.CACHES.ACTIVE_MAP.get(message.getTo());
					if (active != null)
						intent = intentGroupChat(active.getGroupId(), active, Constants.TYPE.TYPE_GROUP_ACTIVE);
					else {
						intent.putExtra("groupId", message.getTo());
						intent.putExtra("chatType", 2);
					}
				} else { // single chat
					// A known sender goes through intentChat, which stores the user again and
					// attaches its JSON; an unknown sender gets only userId and chatType 1.
					com.torvaria.app.go.entitys.User user = Constants.CACHES.USER_MAP.get(message.getFrom());
					if (user != null) {
						intent = intentChat(user.getUsername(), user);
					} else {
						intent.putExtra("userId", message.getFrom());
						intent.putExtra("chatType", 1);
					}
				}
				return intent;
			}
		};
	}

	/**
	 * Only TYPE_GROUP_ACTIVE casts obj to Active and caches it. Its members are mapped by username
	 * only when the Active has a user list and no map exists yet for the group, so the first map
	 * built is kept. Every type gets chatType 2, groupId, the group JSON when obj is non-null, and
	 * the type as a string extra.
	 */
	public Intent intentGroupChat(String groupId, Object obj, int type) {
		if (type == Constants.TYPE.TYPE_GROUP_ACTIVE) {
			Constants.CACHES.ACTIVE_MAP.put(groupId, (Active) obj);
			Active active = (Active) obj;
			List<com.torvaria.app.go.entitys.User> users = active.getUsers();
			if(users != null && !Constants.CACHES.ACTIVE_USER_MAP.containsKey(groupId)) {
				Map<String, com.torvaria.app.go.entitys.User> users_map;
				if(Constants.CACHES.ACTIVE_USER_MAP.containsKey(groupId)) {
					users_map = Constants.CACHES.ACTIVE_USER_MAP.get(groupId);
				} else {
					users_map = new HashMap<String, com.torvaria.app.go.entitys.User>();
				}
				for (com.torvaria.app.go.entitys.User user : users) {
					users_map.put(user.getUsername(), user);
				}
				Constants.CACHES.ACTIVE_USER_MAP.put(groupId, users_map);
			}
		}
		Intent intent = new Intent(appContext, ChatActivity.class);
		intent.putExtra("chatType", 2);
		intent.putExtra("groupId", groupId);
		if (obj != null)
			intent.putExtra("group", JsonDecoder.objectToJson(obj));
		intent.putExtra("intent_type", String.valueOf(type));
		return intent;
	}

	public Intent intentChat(String userId, Object object) {
		// object must be a User or the cast throws; no chatType extra is set on this intent.
		Constants.CACHES.USER_MAP.put(userId, (com.torvaria.app.go.entitys.User) object);
		return new Intent(appContext, ChatActivity.class).putExtra("userId", userId).putExtra("intent_data", JsonDecoder.objectToJson(object));
	}

	@Override
	protected void onConnectionConflict() {
		Intent intent = new Intent(appContext, MainActivity.class);
		// The flag lets startActivity run from appContext outside an Activity task; the conflict
		// extra marks why MainActivity is being opened.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("conflict", true);
		appContext.startActivity(intent);
	}

	@Override
	protected void onCurrentAccountRemoved() {
		Intent intent = new Intent(appContext, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(Constant.ACCOUNT_REMOVED, true);
		appContext.startActivity(intent);
	}

	/**
	 * 注册来电广播接收者
	 */
	@Override
	protected void initListener() {
		super.initListener();
		// The receiver listens for the SDK's incoming-call broadcast action and is registered on
		// appContext.
		IntentFilter callFilter = new IntentFilter(EMChatManager.getInstance().getIncomingCallBroadcastAction());
		appContext.registerReceiver(new CallReceiver(), callFilter);
	}

	@Override
	protected HXSDKModel createModel() {
		return new GoHXSDKModel(appContext);
	}

	@Override
	public GoHXSDKModel getModel() {
		return (GoHXSDKModel) hxModel;
	}

	private Map<String, User> contactList;

	public Map<String, User> getContactList() {
		// Fetched from the model only when a chat id exists and nothing is cached yet; before
		// that, this returns null.
		if (getHXId() != null && contactList == null) {
			contactList = getModel().getContactList();
		}

		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	@Override
	public void logout(final EMCallBack callback) {
		super.logout(new EMCallBack() {

			@Override
			public void onSuccess() {
				// On success the cached contacts are dropped, so the next getContactList reloads
				// them. Any call is ended and the model database closed before the caller is told.
				// Errors and progress are only forwarded.
				setContactList(null);
				endCall();
				getModel().closeDB();
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onError(int code, String message) {
				if (callback != null) {
					callback.onError(code, message);
				}
			}

			@Override
			public void onProgress(int progress, String status) {
				if (callback != null) {
					callback.onProgress(progress, status);
				}
			}
		});
	}
	
	void endCall() {
		try {
			// Failures while ending a call are printed and swallowed, so logout still reaches the
			// caller's callback.
			EMChatManager.getInstance().endCall();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
