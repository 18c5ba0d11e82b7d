/*
 * Robolectric tests for sport activities. Each test builds its data directly through Accounts
 * commands, such as publishing, applying or befriending. It then opens the app's screens as the
 * last logged-in user and checks both what they show and what the server stores afterwards.
 * Because replies arrive asynchronously, every check polls through Screens.waitUntil, usually
 * through waitFor, waitForRow, clickRow or opened. The test user is whichever account Accounts
 * logged in last, so the order of the user(...) calls decides who is looking at each screen.
 */
package com.torvaria.app.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.Active;
import com.torvaria.app.go.entitys.User;
import com.torvaria.app.go.wxapi.WXPayEntryActivity;

import net.quanotec.app.base.utils.JsonDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

import goserver.GoServer;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8-15: sport activities, driven through the app's own screens against the replacement server. */
@RunWith(GoTestRunner.class)
public class ActiveJobsTest {

	@Test
	public void homeTabListsFiltersAndOpensHotActivitiesAndAds() throws Exception {
		publish(user("足球队长"), "周二足球赛", 0, 0);
		// Logging in a second user makes the home list be seen by someone other than the sponsor.
		user("浏览者");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(main, "周二足球赛");
		// filter: basketball only (the published one is badminton)
		main.findViewById(R.id.btn_right).performClick();
		ScreenActivity screen = Screens.next(main);
		GridView sports = (GridView) screen.findViewById(R.id.gv_screen_type);
		// Position 1 in the sport grid is taken to be the sport with code "1", which the check
		// below expects on every row.
		sports.performItemClick(null, 1, 0);
		screen.findViewById(R.id.btn_screen_submit).performClick();
		returnTo(main, screen);
		final ListView list = (ListView) main.findViewById(R.id.lv_main);
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Rows that are not Active items, such as headers, are skipped. At least one
				// basketball row must exist, so an empty list does not count as filtered.
				int basketball = 0;
				for (int i = 0; i < list.getCount(); i++) {
					Object item = list.getItemAtPosition(i);
					if (item instanceof Active && !"1".equals(((Active) item).getSport())) {
						return false;
					}
					basketball += item instanceof Active ? 1 : 0;
				}
				return basketball > 0;
			}
		});
		// city: Shanghai has none
		main.findViewById(R.id.btn_left).performClick();
		CityActivity city = Screens.next(main);
		((ListView) city.findViewById(R.id.lv_hot_address)).performItemClick(null, 2, 0);
		returnTo(main, city);
		waitFor(main, "当天还没有活动");
		assertTrue(Screens.texts(main).contains("上海"));
		// hot activities
		main.findViewById(R.id.iv_hot_active).performClick();
		// The hottest activity's call text is read from the server, so the check does not depend
		// on which activities other tests published.
		String hottest = new JSONArray(Accounts.call("command", "HotAcitveList")).getJSONObject(0).getString("callText");
		waitFor(Screens.next(main), hottest);
		// an ad opens its page and counts the click, once the ads have replaced the default banner
		final String before = Accounts.call("command", "List", "o", "Ad");
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The banner is the second child of the header pager. Until the ads arrive it may
				// be missing, so each poll retries the click on its first page.
				ViewGroup banner = (ViewGroup) ((ViewGroup) list.findViewById(R.id.vp_headview)).getChildAt(1);
				if (banner != null) {
					banner.getChildAt(0).performClick();
				}
				return shadowOf(main).peekNextStartedActivity() != null;
			}
		});
		assertEquals(SysMessageDetailActivity.class, Screens.next(main).getClass());
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The ad list changes once the click has been counted, so the test polls until it
				// differs from the copy taken before.
				return !before.equals(Accounts.call("command", "List", "o", "Ad"));
			}
		});
	}

	@Test
	public void publishWithVenueAndTimes() {
		user("发布者");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_publish).performClick();
		appointActivity appoint = Screens.next(main);
		// settle lets the publish screen finish its first layout before its button is used.
		Screens.settle();
		appoint.findViewById(R.id.tv_appoint_appoint).performClick();
		final ReleaseSportActivity release = Screens.next(appoint);
		release.findViewById(R.id.iv_sport_type).performClick();
		Dialog sports = ShadowDialog.getLatestDialog();
		Screens.settle();
		ViewGroup rows = (ViewGroup) sports.findViewById(R.id.ll_container_sport);
		((ViewGroup) rows.getChildAt(0)).getChildAt(3).findViewById(R.id.iv_sport).performClick();
		((EditText) release.findViewById(R.id.et_call)).setText("夜跑十公里");
		release.findViewById(R.id.ll_time).performClick();
		// Confirming the time dialog accepts its default time.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sdt_positive).performClick();
		// without a venue the screen refuses
		release.findViewById(R.id.btn_right).performClick();
		assertEquals("请选择运动地点", ShadowToast.getTextOfLatestToast());
		assertFalse(release.isFinishing());
		release.findViewById(R.id.ll_site).performClick();
		SiteActivity site = Screens.next(release);
		waitFor(site, "跑步");
		ListView zones = (ListView) site.findViewById(R.id.lv_site);
		// The second venue row is picked; returnTo hands the choice back so the form shows it.
		zones.performItemClick(null, 1, 0);
		returnTo(release, site);
		assertTrue(Screens.texts(release).contains("跑步"));
		release.findViewById(R.id.btn_right).performClick();
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return release.isFinishing();
			}
		});
		// A successful publish also closes the screen that led to the form.
		assertTrue(appoint.isFinishing());
		waitFor(Robolectric.buildActivity(MainActivity.class).setup().get(), "夜跑十公里");
		String mine = Accounts.call("command", "MyActiveList", "userId", "" + Constants.CACHES.USER.getId());
		// The stored time slice must be a single digit from 1 to 3 followed by a non-digit, for
		// example "timeSlice":2,.
		assertTrue(mine.matches("(?s).*\"timeSlice\":[123]\\D.*"));
	}

	@Test
	public void detailApplyCommentReplyDeleteAndGroupChat() throws Exception {
		User sponsor = user("发起人");
		int id = publish(sponsor, "羽毛球双打", 0, 0);
		// The sponsor's comment of type "1" is saved directly, so the detail screen has a row to
		// reply to.
		Accounts.call("command", "CreateComment", "businessId", "" + id, "type", "1", "userId", "" + sponsor.getId(),
				"comment", "欢迎报名");
		user("报名者");
		final SportDetailActivity detail = openDetail("羽毛球双打");
		final ListView comments = (ListView) detail.findViewById(R.id.lv_comment);
		// true waits until the row is present; false waits until it is gone.
		waitForRow(comments, "欢迎报名", true);
		final TextView apply = (TextView) detail.findViewById(R.id.ib_apply);
		assertEquals("报名", apply.getText().toString());
		apply.performClick();
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return apply.getText().toString().equals("取消");
			}
		});
		// reply to the sponsor's comment, write one, delete the own one
		clickRow(comments, "欢迎报名");
		send(detail, "谢谢邀请");
		waitForRow(comments, "谢谢邀请", true);
		detail.findViewById(R.id.btn_comment).performClick();
		send(detail, "我来了");
		waitForRow(comments, "我来了", true);
		clickRow(comments, "我来了");
		Screens.settle();
		// Clicking one's own comment opens a popup. Its button removes the comment, which the wait
		// below confirms.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_look_deteail).performClick();
		waitForRow(comments, "我来了", false);
		// the applicant enters the activity's group chat twice; the joining prompt is stored once
		detail.findViewById(R.id.btn_chat).performClick();
		// The group id is "active" followed by the activity id; id 12, for example, gives
		// "active12".
		final String groupId = "active" + id;
		assertEquals(groupId, opened(detail).getIntent().getStringExtra("groupId"));
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return prompts(groupId) == 1;
			}
		});
		detail.findViewById(R.id.btn_chat).performClick();
		opened(detail);
		// The pause gives a second joining prompt time to be stored before the count is checked
		// again.
		Thread.sleep(300);
		assertEquals(1, prompts(groupId));
		// and cancels the application on the same page
		assertNotNull(((ImageView) detail.findViewById(R.id.iv_right_plus)).getDrawable());
		apply.performClick();
		Screens.settle();
		// Cancelling asks for confirmation; the dialog's sure button completes it.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return apply.getText().toString().equals("报名");
			}
		});
		Screens.settle();
		assertEquals("已取消报名", ShadowToast.getTextOfLatestToast());
		// An empty JSON array shows that the server no longer lists any applicants.
		assertEquals("[]", Accounts.call("command", "ActiveApplyUserList", "activeId", "" + id));
	}

	/** The joining prompts stored in the logged-in user's group conversation. */
	private static int prompts(String groupId) {
		// Every message body is cast to TextMessageBody, so the conversation must hold only text
		// messages.
		int count = 0;
		for (EMMessage message : EMChatManager.getInstance().getConversation(groupId).getAllMessages()) {
			count += ((TextMessageBody) message.getBody()).getMessage().endsWith("加入了群聊") ? 1 : 0;
		}
		return count;
	}

	@Test
	public void aFullActivityRefusesOneMore() throws Exception {
		// With limitPeople 1, the first comer saved directly fills the activity before the viewer
		// tries.
		int id = publish(user("满员发起"), "满员网球局", 1, 0);
		Accounts.call("command", "Save", "o", "UserActive", "activeId", "" + id, "userId", "" + user("先到者").getId());
		user("晚到者");
		SportDetailActivity detail = openDetail("满员网球局");
		detail.findViewById(R.id.ib_apply).performClick();
		Screens.settle();
		// After a refused apply, the button still reads as before.
		assertEquals("报名", ((TextView) detail.findViewById(R.id.ib_apply)).getText().toString());
		// The server itself refuses one more member with code 1025.
		assertTrue(Accounts.post("command", "Save", "o", "UserActive", "activeId", "" + id, "userId",
				"" + Constants.CACHES.USER.getId()).contains("\"code\":1025"));
	}

	@Test
	public void viewersAndApplicantsAreListed() throws Exception {
		int id = publish(user("名单发起"), "名单足球赛", 0, 0);
		User applicant = user("名单报名");
		// The applicant is saved directly; the viewer is logged in last, so opening the detail is
		// recorded as that viewer's visit.
		Accounts.call("command", "Save", "o", "UserActive", "activeId", "" + id, "userId", "" + applicant.getId());
		User viewer = user("名单浏览");
		SportDetailActivity detail = openDetail("名单足球赛");
		detail.findViewById(R.id.tv_look_number).performClick();
		waitFor(Screens.next(detail), viewer.getNickname());
		detail.findViewById(R.id.tv_mumber).performClick();
		waitFor(Screens.next(detail), applicant.getNickname());
	}

	@Test
	public void payingThroughWeChatStaysUnpaid() throws Exception {
		// A price of 50 makes publish send cost "3" and price "50".
		int id = publish(user("收费发起"), "收费羽毛球赛", 0, 50);
		user("付费者");
		SportDetailActivity detail = openDetail("收费羽毛球赛");
		detail.findViewById(R.id.ib_apply).performClick();
		Activity pay = opened(detail);
		assertTrue(Screens.texts(pay).contains("50元"));
		// With the payment result left at its default, the pay flow ends on the result screen as
		// unpaid.
		clickText(pay, "支付");
		Activity result = Screens.next(pay);
		assertEquals(WXPayEntryActivity.class, result.getClass());
		Screens.settle();
		assertTrue(Screens.texts(result).contains("未支付"));
		assertEquals("您取消了支付", ShadowToast.getTextOfLatestToast());
		// not joined: the sponsor has no applicant
		assertEquals("[]", Accounts.call("command", "ActiveApplyUserList", "activeId", "" + id));
	}

	@Test
	public void sponsorAcceptsAnApplicantWhoThenIsAMember() throws Exception {
		User sponsor = user("管理发起");
		int id = publish(sponsor, "周日骑行", 0, 0);
		User applicant = user("骑行申请");
		Accounts.call("command", "Save", "o", "UserActive", "activeId", "" + id, "userId", "" + applicant.getId());
		// Logging the sponsor in again makes the detail screen show the manage button instead of
		// apply.
		Accounts.login(sponsor.getTel());
		SportDetailActivity detail = openDetail("周日骑行");
		assertEquals("管理", ((TextView) detail.findViewById(R.id.ib_apply)).getText().toString());
		detail.findViewById(R.id.ib_apply).performClick();
		final ApplyAdminActivity admin = Screens.next(detail);
		waitFor(admin, applicant.getNickname());
		admin.findViewById(R.id.btn_join).performClick();
		waitFor(admin, "已同意");
		// Accepting raises the server's confirmed count to 1 and adds the applicant to the member
		// list.
		assertTrue(Accounts.call("command", "GetActiveUserCount", "activeId", "" + id).contains("\"confirmcount\":1"));
		assertTrue(Accounts.call("command", "ListActiveUsers", "activeId", "" + id).contains(applicant.getNickname()));
	}

	@Test
	public void editOwnActivityFromTheReleasedList() throws Exception {
		final User me = user("我的活动");
		publish(me, "晨跑五公里", 0, 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_me).performClick();
		Screens.settle();
		main.findViewById(R.id.rl_release_container).performClick();
		PlanActivity plans = Screens.next(main);
		waitFor(plans, "晨跑五公里");
		// edit it from the own list
		clickText(plans, "晨跑五公里");
		Screens.settle();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_update_deteail).performClick();
		UpdateActive edit = Screens.next(plans);
		((EditText) edit.findViewById(R.id.et_call)).setText("晨跑十公里");
		edit.findViewById(R.id.btn_right).performClick();
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The new call text must reach the server, which is polled because the save is
				// asynchronous.
				return Accounts.call("command", "MyActiveList", "userId", "" + me.getId()).contains("晨跑十公里");
			}
		});
	}

	@Test
	public void paidActivityShowsInJoinedListAndOrders() throws Exception {
		publish(user("订单发起"), "付费游泳课", 0, 30);
		user("订单用户");
		SportDetailActivity detail = openDetail("付费游泳课");
		detail.findViewById(R.id.ib_apply).performClick();
		Activity pay = opened(detail);
		// WeChat's own notice of the payment reaches the server first, then the app hears "paid"
		String orderNo = pay.getSharedPreferences("data", Context.MODE_APPEND).getString("orderNo", "");
		Accounts.call("command", "PayStatusUpdate", "orderNo", orderNo, "status", "2");
		// The payment result is switched for this one payment only; the finally block restores the
		// value that the unpaid test relies on.
		WXAPIFactory.setPayResult(0);
		try {
			clickText(pay, "支付");
			Screens.next(pay);
		} finally {
			WXAPIFactory.setPayResult(-2);
		}
		final String me = "" + Constants.CACHES.USER.getId();
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Accounts.call("command", "ActiveOrderList", "userId", me).contains("付费游泳课");
			}
		});
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_me).performClick();
		Screens.settle();
		// The paid activity must appear both in the order list and in the joined list on the me
		// tab.
		main.findViewById(R.id.ll_order).performClick();
		waitFor(Screens.next(main), "付费游泳课");
		main.findViewById(R.id.rl_join_container).performClick();
		waitFor(Screens.next(main), "付费游泳课");
	}

	@Test
	public void inviteAFriend() throws Exception {
		User friend = user("被邀请");
		User me = user("邀请人");
		// The friendship is saved directly, so the invite list has someone to show.
		Accounts.call("command", "Save", "o", "Friend", "userId", "" + me.getId(), "friendId", "" + friend.getId());
		int id = publish(me, "邀请篮球局", 0, 0);
		SportDetailActivity detail = openDetail("邀请篮球局");
		detail.findViewById(R.id.btn_invite).performClick();
		InviteUserListActivity invite = Screens.next(detail);
		waitFor(invite, friend.getNickname());
		clickText(invite, "邀请");
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "邀请成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The invite must appear among the friend's system notices on the server.
		assertTrue(Accounts.call("command", "List", "o", "DynSys", "user_id", "" + friend.getId()).contains("邀请篮球局"));
	}

	/** A new user logged in as LoginActivity leaves it. */
	private static User user(String name) {
		// The last six digits of a fresh phone number keep each nickname unique. user("发布者"), for
		// example, might give "发布者004321".
		return Accounts.loggedIn(name + Accounts.newTel().substring(5));
	}

	/** Publishes an activity for tomorrow as ReleaseSportActivity sends it; returns its id. */
	private static int publish(User sponsor, String callText, int limitPeople, int price) throws Exception {
		// GoServer.day(1) gives the date the activity is held on, running 19:00 to 21:00 with
		// sport "3". A positive price selects cost "3", otherwise "0".
		String day = GoServer.day(1);
		return new JSONObject(Accounts.call("command", "Save", "o", "Active", "userId", "" + sponsor.getId(), "sport", "3",
				"callText", callText, "time", day + " 00:00:00", "beginTime", day + " 19:00:00", "endTime",
				day + " 21:00:00", "place", "朝阳公园", "address", "朝阳公园南路", "city", "北京市", "cost", price > 0 ? "3" : "0",
				"price", "" + price, "limitPeople", "" + limitPeople, "limitSex", "3")).getInt("id");
	}

	/** Opens the detail of the activity with this call text from the home list. */
	private static SportDetailActivity openDetail(String callText) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The activity must first appear in the home list, since it is opened from there.
		waitFor(main, callText);
		clickRow((ListView) main.findViewById(R.id.lv_main), callText);
		return opened(main);
	}

	/** Waits until the list holds (or no longer holds) a row with this text. */
	private static void waitForRow(final ListView list, final String text, final boolean present) {
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (int i = 0; i < list.getCount(); i++) {
					Object item = list.getItemAtPosition(i);
					// Each item is serialized to JSON and searched, so the text may sit in any
					// field. The first match returns present, and no match returns its opposite.
					if (item != null && JsonDecoder.objectToJson(item).contains(text)) {
						return present;
					}
				}
				return !present;
			}
		});
	}

	/** Clicks the first row whose item holds this text, scrolled to it as a user does. */
	private static void clickRow(final ListView list, final String text) {
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (int i = 0; i < list.getCount(); i++) {
					Object item = list.getItemAtPosition(i);
					// List children exist only for visible rows. Item 12 with the first visible
					// position at 10, for example, is child 2.
					View row = list.getChildAt(i - list.getFirstVisiblePosition());
					if (item != null && JsonDecoder.objectToJson(item).contains(text)) {
						if (row == null) {
							// An off-screen match is scrolled into view and the poll returns
							// false, so the next poll can click it.
							list.setSelection(i);
							return false;
						}
						// The click is made once and the poll stops, whatever performItemClick
						// returns.
						return list.performItemClick(row, i, 0) || true;
					}
				}
				return false;
			}
		});
	}

	private static void clickText(Activity activity, String text) {
		// Searches the whole window, including views outside the content area.
		clickText(activity.getWindow().getDecorView(), text);
	}

	private static boolean clickText(View view, String text) {
		// Only an exact, shown match counts, and the search is depth first.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
			View clickable = view;
			// Climbs to the nearest clickable ancestor. If none is clickable, the root is clicked.
			while (!clickable.isClickable() && clickable.getParent() instanceof View) {
				clickable = (View) clickable.getParent();
			}
			return clickable.performClick() || true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (clickText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static void send(Activity chat, String text) {
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
	}

	/** The screen the given one starts once the server's reply has arrived. */
	private static <T extends Activity> T opened(final Activity from) {
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The wait ends once any activity has been started, which is then followed by
				// Screens.next.
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		return Screens.next(from);
	}

	/** Hands the result of a finished screen back to the one that started it, as Android does. */
	private static void returnTo(Activity parent, Activity child) {
		// The child's own starting intent stands as the request, together with whatever result
		// code and data the child set.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static void waitFor(final Activity activity, final String text) {
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Screens.texts gathers the screen's text, so the match may be anywhere on it.
				return Screens.texts(activity).contains(text);
			}
		});
	}
}
