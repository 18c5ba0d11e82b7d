package com.torvaria.app.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.easemob.go.Constant;
import com.torvaria.app.go.easemob.go.activity.ChatActivity;
import com.torvaria.app.go.easemob.go.activity.NewFriendsMsgActivity;
import com.torvaria.app.go.easemob.go.db.InviteMessgeDao;
import com.torvaria.app.go.easemob.go.domain.InviteMessage;
import com.torvaria.app.go.entitys.Active;
import com.torvaria.app.go.entitys.User;

import java.util.concurrent.Callable;

import net.quanotec.app.base.utils.JsonDecoder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 34-38: chat, group chat settings, system messages, notices, friend requests. */
@RunWith(GoTestRunner.class)
public class MessageJobsTest {

	/**
	 * Job 34: messages sent from a user's page show in the chat and its conversation in the chat tab, which reopens it;
	 * the other user finds them unread under the sender's name; an empty message sends nothing.
	 */
	@Test
	public void chatWithAUserShowsInTheConversationList() {
		String friendTel = Accounts.register("聊友乙");
		User friend = Accounts.login(friendTel);
		Accounts.loggedIn("聊友甲");
		FriendDynamicActivity page = Robolectric.buildActivity(FriendDynamicActivity.class,
				open(FriendDynamicActivity.class, JsonDecoder.objectToJson(friend), "1")).setup().get();
		page.findViewById(R.id.btn_chat).performClick();
		ChatActivity chat = Screens.next(page);
		for (String text : new String[] {"今晚八点江边见", "记得带水壶", ""}) {
			((EditText) chat.findViewById(R.id.chat_et_content)).setText(text);
			chat.findViewById(R.id.chat_btn_send).performClick();
		}
		waitFor(chat, "记得带水壶");
		chat.finish();
		openConversation("聊友乙", "记得带水壶", "0");
		Accounts.login(friendTel);
		assertTrue(Screens.texts(openConversation("聊友甲", "记得带水壶", "2")).contains("今晚八点江边见"));
	}

	/** Job 34: a member's messages in an activity's group chat reach its sponsor, who has not opened that chat. */
	@Test
	public void groupMessagesReachTheSponsor() throws Exception {
		User sponsor = Accounts.loggedIn("群主丙");
		int activeId = publish(sponsor, "江边夜骑");
		User member = Accounts.loggedIn("群友丁");
		Accounts.call("command", "Save", "o", "UserActive", "activeId", "" + activeId, "userId", "" + member.getId());
		Accounts.call("command", "Edit", "o", "UserActive", "activeId", "" + activeId, "userId", "" + member.getId(),
				"status", "2");
		ChatActivity chat = groupChat(activeId);
		send(chat, "七点桥下集合");
		send(chat, "带好头灯");
		Accounts.login(sponsor.getTel());
		assertTrue(Screens.texts(openConversation("江边夜骑", "带好头灯", "2")).contains("七点桥下集合"));
	}

	/** Opens the chat tab, checks the conversation with this name, its last message and unread count, and opens it. */
	private static ChatActivity openConversation(String name, String last, String unread) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_chat).performClick();
		waitFor(main, name);
		ListView list = (ListView) main.findViewById(R.id.lv_message);
		assertEquals(last, ((TextView) list.getChildAt(1).findViewById(R.id.tv_content)).getText().toString());
		assertEquals(unread, ((TextView) list.getChildAt(1).findViewById(R.id.tv_unread)).getText().toString());
		list.performItemClick(list.getChildAt(1), 1, 0);
		ChatActivity chat = Screens.next(main);
		waitFor(chat, last);
		return chat;
	}

	/**
	 * Job 35: a member blocks an activity's group chat, which stays blocked after logging in again, then unblocks and
	 * leaves it; the sponsor's messages reach the member in neither case.
	 */
	@Test
	public void blockAndLeaveAnActivityGroupChat() throws Exception {
		User sponsor = Accounts.loggedIn("发起人");
		int activeId = publish(sponsor, "湖边夜跑");
		User member = Accounts.loggedIn("队员");
		Accounts.call("command", "Save", "o", "UserActive", "activeId", "" + activeId, "userId", "" + member.getId());
		ActivechatDetailsActivity settings = groupSettings(activeId);
		settings.findViewById(R.id.rl_switch_block_groupmsg).performClick();
		waitUntilShown(settings, R.id.iv_switch_block_groupmsg);
		Accounts.login(sponsor.getTel());
		send(groupChat(activeId), "屏蔽时的消息");
		Accounts.login(member.getTel());
		settings = groupSettings(activeId);
		waitUntilShown(settings, R.id.iv_switch_block_groupmsg);
		assertFalse(received("active" + activeId).contains("屏蔽时的消息"));
		settings.findViewById(R.id.rl_switch_block_groupmsg).performClick();
		waitUntilShown(settings, R.id.iv_switch_unblock_groupmsg);
		settings.findViewById(R.id.tv_exit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		waitUntilFinishing(settings);
		Accounts.login(sponsor.getTel());
		send(groupChat(activeId), "退出后的消息");
		Accounts.login(member.getTel());
		assertFalse(received("active" + activeId).contains("退出后的消息"));
		User stranger = Accounts.loggedIn("路人");
		assertEquals(1015, new JSONObject(Accounts.post("command", "ExitActiveGroupChat", "userId", "" + stranger.getId(),
				"groupId", "active" + activeId)).getInt("code"));
	}

	/** Publishes an activity as ReleaseSportActivity sends it; returns its id. */
	private static int publish(User sponsor, String callText) throws Exception {
		return new JSONObject(Accounts.call("command", "Save", "o", "Active", "userId", "" + sponsor.getId(), "sport", "1",
				"callText", callText, "time", "2030-01-01 00:00:00", "beginTime", "2030-01-01 19:00:00", "endTime",
				"2030-01-01 21:00:00")).getInt("id");
	}

	/** The logged-in user enters the activity's group chat from its page (群聊). */
	private static ChatActivity groupChat(int activeId) {
		Active active = JsonDecoder.jsonToObject(Accounts.call("command", "DetailActive", "activeId", "" + activeId,
				"userId", "" + Constants.CACHES.USER.getId()), Active.class);
		final SportDetailActivity detail = Robolectric.buildActivity(SportDetailActivity.class,
				open(SportDetailActivity.class, JsonDecoder.objectToJson(active), "0")).setup().get();
		detail.findViewById(R.id.btn_chat).performClick();
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(detail).peekNextStartedActivity() != null;
			}
		});
		ChatActivity chat = Screens.next(detail);
		waitFor(chat, active.getCallText());
		return chat;
	}

	/** Opens the settings of the activity's group chat from the chat's title. */
	private static ActivechatDetailsActivity groupSettings(int activeId) {
		ChatActivity chat = groupChat(activeId);
		chat.getIbRight().performClick();
		ActivechatDetailsActivity settings = Screens.next(chat);
		waitFor(settings, "1人");
		return settings;
	}

	private static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.chat_et_content)).setText(text);
		chat.findViewById(R.id.chat_btn_send).performClick();
		waitFor(chat, text);
	}

	/** The texts of the messages the logged-in user holds in this conversation. */
	private static String received(String conversation) {
		StringBuilder texts = new StringBuilder();
		for (EMMessage message : EMChatManager.getInstance().getConversation(conversation).getAllMessages()) {
			texts.append(((TextMessageBody) message.getBody()).getMessage()).append('\n');
		}
		return texts.toString();
	}

	private static void waitUntilShown(final Activity activity, final int id) {
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.findViewById(id).getVisibility() == View.VISIBLE;
			}
		});
	}

	/** Job 36: the operator's notice and an activity of a followed sport show as system messages; one opens its page; all can be cleared. */
	@Test
	public void systemMessagesOpenAndClear() throws Exception {
		User sponsor = Accounts.loggedIn("球局发起");
		User watcher = Accounts.loggedIn("关注篮球");
		Accounts.call("command", "Edit", "o", "User", "userId", "" + watcher.getId(), "sportType", "1");
		Accounts.call("command", "Save", "o", "Active", "userId", "" + sponsor.getId(), "sport", "1", "callText", "周五篮球",
				"time", "2030-01-04 00:00:00", "beginTime", "2030-01-04 19:00:00", "endTime", "2030-01-04 21:00:00");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_chat).performClick();
		waitFor(main, "系统消息");
		topMessage(main, 0);
		final SystemMessageActivity messages = Screens.next(main);
		waitFor(messages, "周五篮球");
		assertTrue(Screens.texts(messages).contains("有动友在附近发布你所关注的运动哦"));
		Screens.settle();
		assertFalse("未知错误".equals(ShadowToast.getTextOfLatestToast()));
		click(messages, "欢迎加入");
		SysMessageDetailActivity page = Screens.next(messages);
		assertTrue(shadowOf((WebView) page.findViewById(R.id.wv_sys_message)).getLastLoadedUrl().endsWith("page/welcome"));
		messages.getBtnRight().performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !Screens.texts(messages).contains("周五篮球");
			}
		});
		assertEquals("[]", Accounts.call("command", "List", "o", "DynSys", "user_id", "" + watcher.getId()));
	}

	/**
	 * Job 37: a praise of the user's post counts on the badge and the notices row, and shows among the praise notices, which
	 * clears its count; a fan followed back from the fan notices stays followed.
	 */
	@Test
	public void praiseNoticeAndItsCount() throws Exception {
		User author = Accounts.loggedIn("晒图者");
		String post = Accounts.call("command", "Save", "o", "Invitation", "userId", "" + author.getId(), "idea", "晨跑打卡");
		User fan = Accounts.loggedIn("点赞者");
		Accounts.call("command", "InvitationPraise", "userId", "" + fan.getId(), "invitationId", post);
		Accounts.login(author.getTel());
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_chat).performClick();
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View notices = ((ListView) main.findViewById(R.id.lv_message_top)).getChildAt(1);
				return notices != null && "1".equals(((TextView) notices.findViewById(R.id.tv_unread)).getText().toString());
			}
		});
		// the badge adds the praise to the operator's welcome notice
		assertEquals("2", ((TextView) main.findViewById(R.id.unread_msg_number)).getText().toString());
		topMessage(main, 1);
		DynamicMessageActivity notices = Screens.next(main);
		notices.findViewById(R.id.contain_new_praise).performClick();
		waitFor(notices, "点赞者");
		assertEquals(0, new JSONObject(Accounts.call("command", "GetDynCount", "user_id", "" + author.getId()))
				.getInt("praisecount"));
		// the fan, followed back from the fan notices, stays followed when the list is drawn again
		Accounts.call("command", "Save", "o", "Friend", "userId", "" + fan.getId(), "friendId", "" + author.getId());
		notices.findViewById(R.id.contain_new_fans).performClick();
		waitFor(notices, "关注    ");
		click(notices, "关注    ");
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "关注成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		Screens.settle();
		assertTrue(Screens.texts(notices).contains("已关注"));
		assertFalse(Screens.texts(notices).contains("关注    "));
	}

	/** Job 38: a friend request stored on the device shows among the requests, which clears their unread count. */
	@Test
	public void friendRequestsShowAndAreRead() {
		User asker = Accounts.login(Accounts.register("求友者"));
		String tel = Accounts.register("被加者");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_login_tel)).setText(tel);
		((EditText) login.findViewById(R.id.et_login_pwd)).setText(Accounts.PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		waitUntilFinishing(login);
		InviteMessage request = new InviteMessage();
		request.setFrom(asker.getUsername());
		request.setReason("一起打球吧");
		request.setStatus(InviteMessage.InviteMesageStatus.BEINVITEED);
		new InviteMessgeDao(login).saveMessage(request);
		com.torvaria.app.go.easemob.go.domain.User requests = GoApplication.getInstance().getContactList()
				.get(Constant.NEW_FRIENDS_USERNAME);
		requests.setUnreadMsgCount(1);
		NewFriendsMsgActivity screen = Robolectric.buildActivity(NewFriendsMsgActivity.class).setup().get();
		waitFor(screen, "一起打球吧");
		assertTrue(Screens.texts(screen).contains("请求加你为好友"));
		assertEquals(0, requests.getUnreadMsgCount());
	}

	/** Clicks the row of the chat tab's top list at this position: system messages, then notices. */
	private static void topMessage(MainActivity main, int position) {
		ListView top = (ListView) main.findViewById(R.id.lv_message_top);
		top.performItemClick(top.getChildAt(position), position, position);
	}

	/** Clicks the clickable view that holds this text. */
	private static void click(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void waitUntilFinishing(final Activity activity) {
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	private static Intent open(Class<? extends Activity> screen, String data, String type) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("intent_data", data)
				.putExtra("intent_type", type);
	}

	private static void waitFor(final Activity activity, final String text) {
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Screens.texts(activity).contains(text);
			}
		});
	}
}
