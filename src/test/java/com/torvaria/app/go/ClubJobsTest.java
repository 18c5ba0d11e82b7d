/*
 * Drives the club screens as a user would, while seeding and checking server state with direct
 * Accounts calls. Tests log in through owner and create clubs with club, which takes its owner
 * from Constants.CACHES.USER and so must run while the owner is logged in. They reach club lists
 * through allClubs or myClubs and open details with open. Screens fill in only after server
 * replies, so every check waits through Screens.waitUntil on the Callable conditions at the
 * bottom, and row and texts find views by the text they show.
 */
package com.torvaria.app.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.User;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 16-19: clubs, driven through the app's own screens against the replacement server. */
@RunWith(GoTestRunner.class)
public class ClubJobsTest {

	/** Job 16: all clubs from the discover tab, filtered by name; the club centre searched by sport. */
	@Test
	public void browseFilterAndSearchClubs() throws Exception {
		// The part of a new number from index 7 on is appended to every club name, so the text
		// checks below can tell this test's clubs from others created on the same shared server.
		String tag = Accounts.newTel().substring(7);
		owner("球会会主");
		club("篮球会" + tag, "1", 1);
		club("足球会" + tag, "2", 1);
		MyClubActivity all = allClubs();
		waitFor(all, "足球会" + tag);
		assertTrue(Screens.texts(all).contains("篮球会" + tag));
		click(all, R.id.btn_right);
		// Peeked before Screens.next builds the filter screen, so the request intent is still at
		// hand for receiveResult.
		Intent filter = shadowOf(all).peekNextStartedActivity();
		ScreenClubActivity screen = Screens.next(all);
		type(screen, R.id.et_nearby_nickName, "足球会" + tag);
		click(screen, R.id.btn_screen_submit);
		// Robolectric does not pass a result from one built activity to another, so the filter
		// screen's result code and intent are handed back to the list by hand; without this the
		// list would never reload with the name filter.
		shadowOf(all).receiveResult(filter, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		Screens.waitUntil(gone(all, "篮球会" + tag));
		assertTrue(Screens.texts(all).contains("足球会" + tag));

		ClubActivity centre = Robolectric.buildActivity(ClubActivity.class, new Intent(all, ClubActivity.class)).setup().get();
		waitFor(centre, "篮球会" + tag);
		// Child 0 of club_tabs holds the tab views. The second tab is clicked twice, settling
		// after each click, and only then is the sport list read from the application's latest
		// popup window, so no other popup may open in between.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) centre.findViewById(R.id.club_tabs)).getChildAt(0);
		tabs.getChildAt(1).performClick();
		Screens.settle();
		tabs.getChildAt(1).performClick();
		Screens.settle();
		ListView sports = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_site_sreen);
		// Picks the entry at position 1 (id 1); afterwards the search list must drop the
		// basketball club and keep the football one, which club created with sport code 2.
		sports.performItemClick(null, 1, 1);
		Screens.waitUntil(gone(centre.findViewById(R.id.lv_search_club), "篮球会" + tag));
		assertTrue(texts(centre.findViewById(R.id.lv_search_club)).contains("足球会" + tag));
	}

	/** Job 17: the owner creates a club from his club list, finds it there as its owner, and edits it. */
	@Test
	public void createAndEditClub() throws Exception {
		User user = owner("晨跑社长");
		String name = "晨跑俱乐部" + Accounts.newTel().substring(7);
		// One main screen is kept so myClubs can be called on it twice; the second call reopens
		// the list after the create screen has finished, and that list must show the new name.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MyClubActivity mine = myClubs(main);
		click(mine, R.id.btn_right);
		final CreateClubActivity create = Screens.next(mine);
		type(create, R.id.et_club_name, name);
		type(create, R.id.et_intro, "每天早上六点");
		click(create, R.id.tv_update);
		Screens.waitUntil(finished(create));
		ClubDetailActivity detail = open(myClubs(main), name);
		assertTrue(Screens.texts(detail).contains(user.getNickname() + "\n篮球"));
		assertTrue(Screens.texts(detail).contains("解散俱乐部"));
		click(detail, R.id.layout_inint_update);
		Intent edit = shadowOf(detail).peekNextStartedActivity();
		UpdateClub update = Screens.next(detail);
		type(update, R.id.et_intro, "改为每晚七点");
		// Tapping btn_apply_open before saving is what the final check for joinType 1 depends on.
		click(update, R.id.btn_apply_open);
		click(update, R.id.tv_update);
		Screens.waitUntil(finished(update));
		// The detail gets RESULT_CANCELED with no data, so the wait below passes only if the
		// detail reloads the club on any returned result.
		shadowOf(detail).receiveResult(edit, Activity.RESULT_CANCELED, null);
		waitFor(detail, "改为每晚七点");
		String id = new JSONObject(detail.getIntentData()).getString("id");
		assertEquals(1, new JSONObject(Accounts.call("command", "DetailClub", "clubId", id)).getInt("joinType"));
	}

	/** Job 18: a member joins an open club, opens its group chat and quits it. */
	@Test
	public void joinChatAndQuitClub() throws Exception {
		owner("夜跑团长");
		String name = "夜跑团" + Accounts.newTel().substring(7);
		// The club is created while the owner is still logged in; the member logs in only
		// afterwards, because club takes its owner from the logged-in user.
		String id = club(name, "1", 1);
		User member = Accounts.loggedIn("夜跑新会员");
		ClubDetailActivity detail = open(allClubs(), name);
		click(detail, R.id.btn_right);
		Screens.waitUntil(shown(detail, R.id.layout_chat));
		click(detail, R.id.layout_chat);
		Screens.waitUntil(started(detail));
		// getNextStartedActivity removes the chat intent, so the Screens.next below sees the
		// screen started by tv_club_active instead.
		assertEquals("club" + id, shadowOf(detail).getNextStartedActivity().getStringExtra("groupId"));
		click(detail, R.id.tv_club_active);
		assertEquals(ClubActiveActivity.class, Screens.next(detail).getClass());
		click(detail, R.id.layout_exit);
		// the dialog's confirming button is its negative one
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		Screens.waitUntil(finished(detail));
		assertFalse(Accounts.call("command", "ClubUserList", "clubId", id).contains(member.getNickname()));
	}

	/** Job 18: an application to a closed club carries its message; a second one gets 1038. */
	@Test
	public void applyWithMessageOnce() throws Exception {
		User boss = owner("登山会长");
		String name = "登山会" + Accounts.newTel().substring(7);
		String id = club(name, "1", 2);
		User member = Accounts.loggedIn("登山申请人");
		ClubDetailActivity detail = open(allClubs(), name);
		click(detail, R.id.layout_join);
		final ApplyClubActivity apply = Screens.next(detail);
		type(apply, R.id.et_apply_msg, "我爬过泰山");
		click(apply, R.id.btn_right);
		Screens.waitUntil(finished(apply));
		// A second application by the same user to the same club, sent straight to the server;
		// only the code field of its reply is checked.
		String reply = Accounts.post("command", "Save", "o", "UserClub", "clubId", id, "userId", "" + member.getId());
		assertEquals(1038, new JSONObject(reply).getInt("code"));
		assertTrue(Accounts.call("command", "GetClubApplyList", "clubId", id, "userId", "" + boss.getId()).contains("我爬过泰山"));
	}

	/** Job 19: the owner accepts an application, the applicant is listed as a member; removed, he is gone. */
	@Test
	public void acceptListAndRemoveMember() throws Exception {
		User applicant = Accounts.loggedIn("羽球申请人");
		// The applicant is created first and the owner logged in last, so club below makes the
		// owner the club's creator.
		owner("羽球会长");
		String name = "羽毛球社" + Accounts.newTel().substring(7);
		String id = club(name, "1", 2);
		Accounts.call("command", "Save", "o", "UserClub", "clubId", id, "userId", "" + applicant.getId(), "msg", "带我一个");
		ClubDetailActivity detail = open(myClubs(Robolectric.buildActivity(MainActivity.class).setup().get()), name);
		click(detail, R.id.ll_mgr_apply);
		ClubApplyAdminActivity applies = Screens.next(detail);
		waitFor(applies, "带我一个");
		// In an application row btn_distance accepts, after which the row shows 已同意; the same id
		// in a member row below removes the member.
		row(applies, R.id.lv_apply_admin, "带我一个").findViewById(R.id.btn_distance).performClick();
		waitFor(applies, "已同意");
		click(detail, R.id.liner_inint_clubnumber);
		waitFor(Screens.next(detail), "羽球申请人");
		click(detail, R.id.iv_right);
		ClubMemberAdminActivity members = Screens.next(detail);
		assertFalse(detail.isFinishing());
		waitFor(members, "羽球申请人");
		row(members, R.id.lv_number, "羽球申请人").findViewById(R.id.btn_distance).performClick();
		Screens.waitUntil(gone(members, "羽球申请人"));
		assertFalse(Accounts.call("command", "ClubUserList", "clubId", id).contains("羽球申请人"));
	}

	/** Logs in a new user who follows basketball (code 1), as a club owner does. */
	private static User owner(String nickname) {
		// Logs in once to learn the user id, edits the sport on the server, then logs in again so
		// the returned user is read after the edit.
		String tel = Accounts.register(nickname);
		User user = Accounts.login(tel);
		Accounts.call("command", "Edit", "o", "User", "userId", "" + user.getId(), "sportType", "1");
		return Accounts.login(tel);
	}

	/** A club of the logged-in user, created on the server; returns its id. */
	private static String club(String name, String sport, int joinType) throws Exception {
		// Sends Save for a Club owned by Constants.CACHES.USER and returns the id field of the
		// JSON reply; getString throws JSONException if the reply has none.
		return new JSONObject(Accounts.call("command", "Save", "o", "Club", "userId", "" + Constants.CACHES.USER.getId(),
				"name", name, "intro", "简介", "sportType", sport, "joinType", "" + joinType)).getString("id");
	}

	/** From the start: the discover tab, all clubs. */
	private static MyClubActivity allClubs() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.btn_find);
		Screens.waitUntil(shown(main, R.id.rel_all_club));
		click(main, R.id.rel_all_club);
		return Screens.next(main);
	}

	/** Taps the club in the list, which opens its detail once DetailClub answers. */
	private static ClubDetailActivity open(MyClubActivity list, String name) {
		waitFor(list, name);
		// The click does not start the detail at once, so Screens.next is called only after a
		// started intent is waiting.
		row(list, R.id.lv_club, name).performClick();
		Screens.waitUntil(started(list));
		return Screens.next(list);
	}

	private static MyClubActivity myClubs(MainActivity main) {
		click(main, R.id.btn_me);
		Screens.waitUntil(shown(main, R.id.rl_club_container));
		click(main, R.id.rl_club_container);
		return Screens.next(main);
	}

	/** The row of the list that shows this text. */
	private static View row(Activity activity, int listId, String text) {
		// Only rows currently laid out are children of a ListView, so a row scrolled out of view
		// is not found and the AssertionError is thrown.
		ViewGroup list = (ViewGroup) activity.findViewById(listId);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/**
	 * Collects the text of every TextView under the view depth-first, each followed by a newline;
	 * buttons and edit fields count as TextViews. A row whose views show A and B gives "A\nB\n",
	 * and a view with no TextView gives an empty string.
	 */
	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		StringBuilder out = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}

	private static Callable<Boolean> gone(final View view, final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// True whenever the text is absent, including before the view has shown it at all.
				return !texts(view).contains(text);
			}
		};
	}

	private static Callable<Boolean> gone(Activity activity, String text) {
		return gone(activity.getWindow().getDecorView(), text);
	}

	private static Callable<Boolean> started(final Activity activity) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Peeks without removing the intent, so Screens.next can still take it afterwards.
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		};
	}

	private static Callable<Boolean> finished(final Activity activity) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		};
	}

	private static Callable<Boolean> shown(final Activity activity, final int id) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// findViewById may return null before the layout holding the id is shown, and
				// isShown also needs every ancestor to be visible.
				return activity.findViewById(id) != null && activity.findViewById(id).isShown();
			}
		};
	}

	private static void waitFor(final Activity activity, final String text) {
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Screens.texts(activity).contains(text);
			}
		});
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}
}
