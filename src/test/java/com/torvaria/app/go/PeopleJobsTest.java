/*
 * Drives the people screens under Robolectric against a live server whose base URL is the
 * go.server property, one test for each of jobs 27 to 33. Each test first builds its data through
 * server commands via Accounts, using nicknames made unique with Accounts.newTel() so tests do not
 * see each other's users. It then clicks views, takes each started screen with Screens.next, and
 * polls with Screens.waitUntil because screens load from the server asynchronously. Results are
 * checked on the screens and again on the server, mostly through seen, which returns a user as a
 * given viewer gets it, together with the friend record between them.
 */
package com.torvaria.app.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zbar.lib.CaptureActivity;
import com.torvaria.app.go.easemob.applib.controller.MRunnable;
import com.torvaria.app.go.entitys.User;

import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.app.base.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 27-33: nearby people, a user's page, friends and fans, blacklist, tags, rankings, QR card. */
@RunWith(GoTestRunner.class)
public class PeopleJobsTest {

	/** Job 27: the nearby tab filtered by nickname shows that user; a recommended user is followed once. */
	@Test
	public void nearbyFilterAndFollow() throws Exception {
		// The Accounts.newTel() suffix makes the nickname unique, so filtering by it can only
		// match the neighbour registered here.
		String name = "近邻" + Accounts.newTel();
		Accounts.register(name);
		User me = Accounts.loggedIn("看近邻" + Accounts.newTel());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The two clicks open the nearby tab and then its filter screen, which Screens.next takes
		// as the screen main started.
		main.findViewById(R.id.rel_right_title).performClick();
		main.findViewById(R.id.btn_right).performClick();
		Activity screen = Screens.next(main);
		((EditText) screen.findViewById(R.id.et_nearby_nickName)).setText(name);
		screen.findViewById(R.id.btn_screen_submit).performClick();
		// Robolectric does not deliver a started screen's result back on its own, so the filter's
		// result intent is handed to main as onActivityResult would receive it.
		shadowOf(main).receiveResult(screen.getIntent(), Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		final ListView list = (ListView) main.findViewById(R.id.lv_nearby);
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The neighbour is one of these rows: the count falls from 4 to 3 when the gender
				// filter leaves him out, and he sits at position 2.
				return list.getAdapter().getCount() == 4;
			}
		});
		assertEquals(name, ((User) list.getItemAtPosition(2)).getNickname());
		// the panel's 女 leaves the (male) neighbour out, 不限 lists him again
		main.findViewById(R.id.btn_filter).performClick();
		main.findViewById(R.id.btn_women).performClick();
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 3;
			}
		});
		main.findViewById(R.id.btn_filter).performClick();
		main.findViewById(R.id.btn_unlimited).performClick();
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 4;
			}
		});
		// Choosing a gender option also hides the filter panel again.
		assertEquals(View.GONE, main.findViewById(R.id.filter).getVisibility());
		ListView head = (ListView) main.findViewById(R.id.list_neayby_head);
		// Row child 1 need not be adapter position 1, so the loop walks positions from 2 until it
		// finds the User whose nickname matches the shown row.
		View row = head.getChildAt(1);
		String shown = ((TextView) row.findViewById(R.id.tv_username)).getText().toString();
		User first = (User) head.getItemAtPosition(1);
		for (int i = 2; !first.getNickname().equals(shown); i++) {
			first = (User) head.getItemAtPosition(i);
		}
		// Follows that recommended user from the row; followed then polls until the server agrees.
		row.findViewById(R.id.tv_attion).performClick();
		followed(me.getId(), first.getId());
		// Saving the same Friend record again is answered with code 1008, which shows the follow
		// was stored once.
		assertEquals(1008, new JSONObject(Accounts.post("command", "Save", "o", "Friend", "userId",
				String.valueOf(me.getId()), "friendId", String.valueOf(first.getId()))).getInt("code"));
	}

	/** Job 28: a user's page shows profile, counts and tags; follow, a note name, then the blacklist. */
	@Test
	public void usersPageFollowNoteNameBlacklist() throws Exception {
		String name = "页主" + Accounts.newTel();
		// id logs the new account in on the server only to read its id.
		final int owner = id(Accounts.register(name));
		int tagger = id(Accounts.register("评人" + Accounts.newTel()));
		// The tag and the tagger's follow give the page one tag and one fan to show.
		Accounts.call("command", "AddUserTag", "name", "守时", "userId", String.valueOf(owner), "createUserId",
				String.valueOf(tagger));
		follow(tagger, owner);
		User me = Accounts.loggedIn("访客" + Accounts.newTel());
		final Activity page = userPage(owner);
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both checks together mean the profile, the tag count and the fan count have all
				// arrived.
				return Screens.texts(page).contains("(1)")
						&& "1".equals(((TextView) page.findViewById(R.id.tv_fans_num)).getText().toString());
			}
		});
		assertTrue(Screens.texts(page).contains(name));
		assertTrue(Screens.texts(page).contains("守时"));
		page.findViewById(R.id.iv_frd_tofollow).performClick();
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The follow button's selected state is what marks the follow as done.
				return page.findViewById(R.id.tv_attention).isSelected();
			}
		});
		popupButton(page, R.id.btn_notename).performClick();
		Dialog note = ShadowDialog.getLatestDialog();
		((EditText) note.findViewById(R.id.et_note_name)).setText("球友老王");
		note.findViewById(R.id.btn_sure).performClick();
		final int viewer = me.getId();
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// The note name is checked on the server, in the friend record's ftoUName, not on
				// the page.
				return "球友老王".equals(seen(viewer, owner).getJSONObject("friend").getString("ftoUName"));
			}
		});
		// Blacklisting closes the page, and the friend record's status becomes 3.
		popupButton(page, R.id.btn_blacklist).performClick();
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return page.isFinishing();
			}
		});
		assertEquals(3, seen(me.getId(), owner).getJSONObject("friend").getInt("status"));
	}

	/** Job 29: own friends and fans; a blacklisted user is only in the blacklist, until taken out of it. */
	@Test
	public void friendsFansAndBlacklist() throws Exception {
		final String kept = "关注" + Accounts.newTel();
		final String blocked = "拉黑" + Accounts.newTel();
		final String fan = "粉丝" + Accounts.newTel();
		int keptId = id(Accounts.register(kept));
		final int blockedId = id(Accounts.register(blocked));
		final User me = Accounts.loggedIn("列表主" + Accounts.newTel());
		follow(me.getId(), keptId);
		follow(me.getId(), blockedId);
		follow(id(Accounts.register(fan)), me.getId());
		// The friend record is set to status 3 directly, the same value the page's blacklist
		// button leaves in the job-28 test.
		Accounts.call("command", "Edit", "o", "Friend", "userId", String.valueOf(me.getId()), "friendId",
				String.valueOf(blockedId), "status", "3");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_me).performClick();
		// Runs the work queued on the main looper so the me tab's views are ready to be clicked.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.rl_attention_container).performClick();
		// the screen is made anew, as on a rotation, and its lists come back
		final Activity friends = Robolectric.buildActivity(FriendActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().recreate().get();
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Screens.texts(friends).contains(kept) && Screens.texts(friends).contains(fan);
			}
		});
		// Status 3 keeps the blacklisted user out of the friends list.
		assertFalse(Screens.texts(friends).contains(blocked));
		main.findViewById(R.id.iv_me_install).performClick();
		Activity install = Screens.next(main);
		install.findViewById(R.id.btn_blacklist).performClick();
		final Activity blacklist = Screens.next(install);
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Screens.texts(blacklist).contains(blocked);
			}
		});
		// Only one user was blacklisted, so the first relieve button found belongs to him.
		blacklist.findViewById(R.id.btn_relieve).performClick();
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !Screens.texts(blacklist).contains(blocked);
			}
		});
		// Taking him out of the blacklist sets the status back to 1.
		assertEquals(1, seen(me.getId(), blockedId).getJSONObject("friend").getInt("status"));
	}

	/** Job 30: the users who share the user's sport, all followed with one click. */
	@Test
	public void interestMatchesFollowedAtOnce() throws Exception {
		// Two users share sportType 8, so the second one, logged in next, has at least the first
		// as a match.
		Accounts.call("command", "Edit", "o", "User", "userId", String.valueOf(id(Accounts.register("同好" + Accounts.newTel()))),
				"sportType", "8");
		String tel = Accounts.register("趣友" + Accounts.newTel());
		Accounts.call("command", "Edit", "o", "User", "userId", String.valueOf(id(tel)), "sportType", "8");
		User me = Accounts.login(tel);
		FunnyManActivity funny = Robolectric.buildActivity(FunnyManActivity.class).setup().get();
		final GridView grid = (GridView) funny.findViewById(R.id.gv_funny_man);
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return grid.getAdapter() != null && grid.getCount() > 0;
			}
		});
		// Only the first user is polled; once that follow is stored, every other shown user is
		// expected to be followed too.
		funny.findViewById(R.id.btn_action_all).performClick();
		followed(me.getId(), ((User) grid.getItemAtPosition(0)).getId());
		for (int i = 1; i < grid.getCount(); i++) {
			// isFriend 1 is the same value followed waits for.
			assertEquals(1, seen(me.getId(), ((User) grid.getItemAtPosition(i)).getId()).getInt("isFriend"));
		}
	}

	/** Job 31: a tag given from a user's page, once a day; the tagged user sees who gave it, with its level. */
	@Test
	public void tagAUserAndSeeWhoTagged() throws Exception {
		String ownerTel = Accounts.register("被评" + Accounts.newTel());
		final String giver = "评价人" + Accounts.newTel();
		Accounts.loggedIn(giver);
		Activity page = userPage(id(ownerTel));
		// The first tag of the day ends the tag screen with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(addTag(page, "靠谱球友")).getResultCode());
		// A second tag on the same day is refused and the screen stays open.
		assertFalse(addTag(page, "再评一次").isFinishing());
		// seed user 1 has 120 points: level 2
		Accounts.call("command", "AddUserTag", "name", "热心", "userId", String.valueOf(id(ownerTel)), "createUserId", "1");
		Accounts.login(ownerTel);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The owner now sees who tagged him: the giver's nickname, the tag, and the level of the
		// seeded tagger.
		main.findViewById(R.id.tv_to_settaguserlist).performClick();
		final Activity taggers = Screens.next(main);
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Screens.texts(taggers).contains(giver) && Screens.texts(taggers).contains("靠谱球友")
						&& Screens.texts(taggers).contains("Lv.2");
			}
		});
	}

	/** Job 32: the ranking from the nearby tab: the top three, the rows, and the user's own place below. */
	@Test
	public void rankingShowsOwnPlace() {
		// Eight extra users give the ranking enough people for the top three and the rows beneath
		// them.
		for (int i = 0; i < 8; i++) {
			Accounts.register("排名" + Accounts.newTel());
		}
		User me = Accounts.loggedIn("看榜" + Accounts.newTel());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rel_right_title).performClick();
		main.findViewById(R.id.iv_left).performClick();
		final Activity rank = Screens.next(main);
		// The own-place row becomes visible only once the ranking has loaded.
		final View own = rank.findViewById(R.id.rl_user_rank_content);
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return own.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(me.getNickname(), ((TextView) own.findViewById(R.id.tv_name)).getText().toString());
		assertTrue(((TextView) rank.findViewById(R.id.tv_gold_name)).getText().length() > 0);
	}

	/** Job 33: the own QR card is the server's card page for the user; scanning that code opens the user's page. */
	@Test
	public void qrCardAndScanningIt() throws Exception {
		User me = Accounts.loggedIn("名片" + Accounts.newTel());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.iv_me_qrcode).performClick();
		final WebView card = (WebView) Screens.next(main).findViewById(R.id.wv_code_qr);
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(card).getLastLoadedUrl() != null;
			}
		});
		String code = shadowOf(card).getLastLoadedUrl();
		// For example, for user id 42 the card must be the base URL followed by
		// page/qrcode/userId/42.
		assertEquals(System.getProperty("go.server") + "page/qrcode/userId/" + me.getId(), code);
		String page = get(code);
		// The fetched card page must hold the user's nickname and show its own URL inside a p
		// element.
		assertTrue(page.contains(me.getNickname()) && page.contains("<p>" + code + "</p>"));
		User scanning = Accounts.loggedIn("扫码" + Accounts.newTel());
		// Another user's card shows that user and not the first one, so the page depends on the id
		// in the URL.
		String other = get(System.getProperty("go.server") + "page/qrcode/userId/" + scanning.getId());
		assertTrue(other.contains(scanning.getNickname()) && !other.contains(me.getNickname()));
		// The code to be scanned is placed in go.qrcode only while the scanner is built and set
		// up, then cleared so later tests do not see it.
		System.setProperty("go.qrcode", code);
		final CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		System.clearProperty("go.qrcode");
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return scanner.isFinishing();
			}
		});
		// The scanner finishes and starts the page of the user whose card was scanned.
		assertTrue(Screens.texts(Screens.next(scanner)).contains(me.getNickname()));
	}

	private static String get(String url) throws Exception {
		// The \A delimiter makes next() return the whole response body as one token.
		return new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
	}

	/** Opens the tag screen from a user's page, types a tag of one's own and confirms it. */
	private static Activity addTag(Activity page, String tag) {
		page.findViewById(R.id.tv_add_tag).performClick();
		final Activity add = Screens.next(page);
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// "守时" appearing means the tag screen's list has loaded.
				return Screens.texts(add).contains("守时");
			}
		});
		// The comment button opens the input, send adds the typed tag, and the right title button
		// confirms the choice.
		add.findViewById(R.id.btn_comment).performClick();
		((EditText) add.findViewById(R.id.et_sendmessage)).setText(tag);
		add.findViewById(R.id.btn_send).performClick();
		add.findViewById(R.id.btn_right).performClick();
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The wait ends on either outcome, a finished screen or the once-a-day toast, so
				// callers tell the two apart by what they check on the returned screen.
				return add.isFinishing() || "每天只能评价一次！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		return add;
	}

	/** Waits until the server holds that the viewer follows the user. */
	private static void followed(final int viewerId, final int userId) {
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// isFriend 1 in the viewer's view of the user means the follow is stored.
				return seen(viewerId, userId).getInt("isFriend") == 1;
			}
		});
	}

	/** Opens a user's page as the app does: the user is fetched by id, then the page gets it as JSON. */
	private static Activity userPage(int userId) {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// getUserById fetches asynchronously, and its callback starts the page with the user JSON
		// and type 1; the wait below covers the fetch.
		main.getUserById(main, userId, new MRunnable<User>() {
			@Override
			public void run(User user) {
				main.intent(FriendDynamicActivity.class, JsonDecoder.objectToJson(user), 1);
			}
		});
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(main).peekNextStartedActivity() != null;
			}
		});
		return Screens.next(main);
	}

	/** Opens the page's "more" menu and gives one of its buttons. */
	private static View popupButton(Activity page, int id) {
		page.findViewById(R.id.iv_frd_more).performClick();
		// The popup is shown only after the main looper has run the click's work.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	private static void follow(int userId, int friendId) {
		Accounts.call("command", "Save", "o", "Friend", "userId", String.valueOf(userId), "friendId",
				String.valueOf(friendId));
	}

	/** The user as the viewer gets it from the server, with the viewer's friend record. */
	private static JSONObject seen(int viewerId, int userId) throws Exception {
		// The viewer goes in userId and the viewed user in friendId.
		return new JSONObject(Accounts.call("command", "GetUserById", "userId", String.valueOf(viewerId), "friendId",
				String.valueOf(userId)));
	}

	private static int id(String tel) throws Exception {
		// The server's Login command expects the MD5 of the shared Accounts password, and its
		// reply carries the id.
		return new JSONObject(Accounts.call("command", "Login", "tel", tel, "password", Utils.MD5(Accounts.PASSWORD)))
				.getInt("id");
	}
}
