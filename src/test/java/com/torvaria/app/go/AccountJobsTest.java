/*
 * Robolectric tests that drive the account screens as a user would, typing into fields and
 * clicking views. They then check the cached user, the chat login state and the server's own
 * replies. Each test starts logged out and makes its own accounts through Accounts, with phone
 * numbers unique to the run. The Callable factories at the bottom feed Screens.waitUntil, so the
 * tests wait for asynchronous replies instead of sleeping. Screens.next follows each started
 * activity, so one flow can move from screen to screen.
 */
package com.torvaria.app.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.easemob.go.GoHXSDKHelper;
import com.torvaria.app.go.entitys.User;
import com.torvaria.app.go.views.WheelView;

import goserver.GoServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import net.quanotec.app.base.utils.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2-7: register, log in and out, reset and change the password, profile, settings. */
@RunWith(GoTestRunner.class)
public class AccountJobsTest {

	@Before
	public void loggedOut() {
		// Clearing the cached user makes every test start logged out. Mounted external storage
		// lets the screens that save pictures run.
		Constants.CACHES.USER = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Job 2: phone and code, avatar, nickname and sex, sports; then the new user is logged in. */
	@Test
	public void registerThroughAllSteps() throws Exception {
		RegisterAcivity register = openRegister();
		String tel = Accounts.newTel();
		type(register, R.id.et_tel, tel);
		// The code button only becomes enabled once a phone number has been typed, so the test
		// waits for it.
		Screens.waitUntil(ready(register, R.id.btn_captcha));
		click(register, R.id.btn_captcha);
		Screens.waitUntil(toast(register.getString(R.string.toast_verify_sended)));
		// Appending a digit to the real code guarantees a mismatch, so the first register attempt
		// must be refused.
		type(register, R.id.et_captcha, GoServer.lastVerifyCode(tel) + "0");
		type(register, R.id.et_password, "abc123");
		click(register, R.id.btn_register);
		// This is asserted without waiting, so the refusal toast must already be shown when
		// performClick returns.
		assertEquals(register.getString(R.string.toast_input_verify), ShadowToast.getTextOfLatestToast());
		type(register, R.id.et_captcha, GoServer.lastVerifyCode(tel));
		click(register, R.id.btn_register);
		Screens.waitUntil(ready(register, R.id.et_nickname));
		pickPhoto(register, R.id.ib_avatar);
		// The nickname ends with the last four digits of the phone number, which keeps it unique
		// within the run.
		type(register, R.id.et_nickname, "跑者" + tel.substring(7));
		click(register, R.id.rb_women);
		click(register, R.id.btn_right);
		Screens.waitUntil(ready(register, R.id.ll_container_sport));
		tapItem(register.findViewById(R.id.ll_container_sport), "跑步", R.id.iv_sport);
		click(register, R.id.btn_right);
		Screens.waitUntil(finishing(register));
		// Finishing registration must start MainActivity; the shadow records the started intent in
		// place of launching it.
		assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		User user = Constants.CACHES.USER;
		assertEquals(tel, user.getTel());
		assertEquals("跑者" + tel.substring(7), user.getNickname());
		// Choosing the women radio button must be stored as sex 2. The item tapped above must be
		// stored as sport type "4".
		assertEquals(2, user.getSex());
		assertEquals("4", user.getSportType());
		assertTrue(user.getAvatar().contains("/upload/"));
		// The new user must also be logged in to chat under its own username.
		assertEquals(user.getUsername(), GoHXSDKHelper.getInstance().getHXId());
		assertTrue(GoHXSDKHelper.getInstance().isLogined());
	}

	/** Job 2's checks: an empty phone is refused without a call, a taken one by the server. */
	@Test
	public void registrationRefusesAnEmptyOrTakenPhone() throws Exception {
		RegisterAcivity register = openRegister();
		// With no phone number typed yet, the code button starts out disabled.
		assertFalse(register.findViewById(R.id.btn_captcha).isEnabled());
		API<?> lastCall = API.getInstance();
		click(register, R.id.btn_captcha);
		assertEquals(register.getString(R.string.toast_input_tel), ShadowToast.getTextOfLatestToast());
		// API.getInstance() returns the same object after the click. The test takes this to mean
		// that no request was made for the empty number.
		assertSame(lastCall, API.getInstance());
		String taken = Accounts.register("占用" + Accounts.newTel().substring(7));
		type(register, R.id.et_tel, taken);
		// Typing a taken number is enough to get the refusal toast; no button is pressed.
		Screens.waitUntil(toast(register.getString(R.string.toast_tel_exist)));
		assertFalse(register.findViewById(R.id.btn_captcha).isEnabled());
		// Posting RegisterAdvance directly shows that the server itself refuses the taken number,
		// with code 1005.
		assertEquals(1005, new JSONObject(Accounts.post("command", "RegisterAdvance", "tel", taken, "password",
				Utils.MD5("abc123"))).getInt("code"));
	}

	/** Job 3: a wrong password gets the server's message, the right one logs in; settings log out. */
	@Test
	public void logInThenLogOut() {
		String tel = Accounts.register("登录" + Accounts.newTel().substring(7));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.btn_me);
		// Tapping the me tab while logged out must open LoginActivity.
		LoginActivity login = Screens.next(main);
		type(login, R.id.et_login_tel, tel);
		type(login, R.id.et_login_pwd, "wrong1");
		click(login, R.id.btn_login);
		// This toast text comes from the server's reply, so the test waits for the round trip.
		Screens.waitUntil(toast("用户名或密码错误！"));
		type(login, R.id.et_login_pwd, Accounts.PASSWORD);
		click(login, R.id.btn_login);
		Screens.waitUntil(finishing(login));
		assertEquals(tel, Constants.CACHES.USER.getTel());
		assertTrue(GoHXSDKHelper.getInstance().isLogined());
		InstallActivity install = openInstall(main);
		click(install, R.id.btn_logout);
		// Logging out clears the cached user asynchronously, so the test polls for null before
		// checking where the app went.
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Constants.CACHES.USER == null;
			}
		});
		// After logout the settings screen must lead back to the login screen.
		assertEquals(LoginActivity.class, Screens.next(install).getClass());
		assertFalse(GoHXSDKHelper.getInstance().isLogined());
	}

	/** Job 4: the code sent to the phone opens the second page, where the new password is set. */
	@Test
	public void resetAForgottenPassword() throws Exception {
		final String tel = Accounts.register("忘记" + Accounts.newTel().substring(7));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_login_tel, tel);
		click(login, R.id.btn_forget_pwd);
		final ResetActivity reset = Screens.next(login);
		// The callable both acts and polls. Once the server holds a code for this number, each
		// poll types it and presses next. Polling ends when the pager reaches its second page,
		// item 1.
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				if (GoServer.lastVerifyCode(tel) != null) {
					type(reset, R.id.et_verify, GoServer.lastVerifyCode(tel));
					click(reset, R.id.btn_right);
				}
				// Page 1 holds the new-password fields typed below.
				return ((ViewPager) reset.findViewById(R.id.vp_reset)).getCurrentItem() == 1;
			}
		});
		type(reset, R.id.et_new_pwd, "newpass");
		type(reset, R.id.et_reinput_pwd, "newpass");
		click(reset, R.id.btn_right);
		Screens.waitUntil(finishing(reset));
		// After the reset the new password logs in with code 0, while the old one is refused with
		// 1007.
		assertEquals(0, loginCode(tel, "newpass"));
		assertEquals(1007, loginCode(tel, Accounts.PASSWORD));
	}

	/** Job 5: settings, change password; a wrong old password gets 1018. */
	@Test
	public void changePassword() throws Exception {
		User user = Accounts.loggedIn("改密" + Accounts.newTel().substring(7));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		InstallActivity install = openInstall(main);
		click(install, R.id.btn_modify_password);
		ModifyPwdActivity modify = Screens.next(install);
		// Accounts.PASSWORD is the password every test account is registered with.
		type(modify, R.id.et_old_pwd, Accounts.PASSWORD);
		type(modify, R.id.et_new_pwd, "654321");
		type(modify, R.id.et_repetition_pwd, "654321");
		click(modify, R.id.btn_right);
		Screens.waitUntil(finishing(modify));
		assertEquals(0, loginCode(user.getTel(), "654321"));
		// The old password no longer matches after the change, so a direct ModifyPassword with it
		// returns 1018.
		assertEquals(1018, new JSONObject(Accounts.post("command", "ModifyPassword", "userId", "" + user.getId(),
				"oldPassword", Utils.MD5(Accounts.PASSWORD), "newPassword", Utils.MD5("x1234"))).getInt("code"));
	}

	/** Job 6: an album photo added and removed, the fields saved and shown on the me tab, the sports followed. */
	@Test
	public void editProfileAndFollowedSports() throws Exception {
		Accounts.loggedIn("资料" + Accounts.newTel().substring(7));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		click(main, R.id.btn_me);
		Screens.waitUntil(ready(main, R.id.tv_me_edit));
		click(main, R.id.tv_me_edit);
		DatumActivity datum = Screens.next(main);
		ViewGroup album = (ViewGroup) datum.findViewById(R.id.drag_view);
		// The last album child is the slot that starts the picture picker; its started intent is
		// answered just below.
		album.getChildAt(album.getChildCount() - 1).performClick();
		// The picker's result is a JSON array with one file path, for example ["…/album.png"],
		// which the screen is expected to upload.
		shadowOf(datum).receiveResult(shadowOf(datum).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("picture", "[\"" + pngFile(datum) + "\"]"));
		// memo2 holds the album on the user. Waiting for an "/upload/" path shows that the picture
		// reached the server, and the next wait shows that it was removed.
		Screens.waitUntil(memo2(true));
		// A long press on the first album picture removes it.
		longPress(album.getChildAt(0));
		Screens.waitUntil(memo2(false));
		type(datum, R.id.et_nickname, "新名" + Constants.CACHES.USER.getId());
		type(datum, R.id.et_signature, "每天跑五公里");
		click(datum, R.id.rb_man);
		click(datum, R.id.ll_birthday);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// the year, month and day wheels turned to 1991-03-09
		ViewGroup wheels = (ViewGroup) wheel(dialog.getWindow().getDecorView()).getParent();
		((WheelView) wheels.getChildAt(0)).setCurrentItem(1991 - 1900);
		((WheelView) wheels.getChildAt(1)).setCurrentItem(2);
		((WheelView) wheels.getChildAt(2)).setCurrentItem(8);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the dialog button before the form is
		// saved.
		shadowOf(Looper.getMainLooper()).idle();
		click(datum, R.id.btn_right);
		Screens.waitUntil(finishing(datum));
		// Pausing and resuming MainActivity makes the me tab reload, so it shows the saved
		// nickname and signature.
		controller.pause().resume();
		String me = Screens.texts(main);
		assertTrue(me, me.contains("新名" + Constants.CACHES.USER.getId()) && me.contains("每天跑五公里"));
		// Choosing the man radio button must be stored as sex 1.
		assertEquals(1, Constants.CACHES.USER.getSex());
		click(main, R.id.tv_me_edit);
		// The birthday picked through the wheels is read back from a freshly opened edit screen.
		assertEquals("1991年03月09日", ((TextView) Screens.next(main).findViewById(R.id.tv_birthday)).getText().toString());
		click(main, R.id.btn_attention);
		SportCateActivity sports = Screens.next(main);
		// settle lets the sport list build its items before one is tapped.
		Screens.settle();
		tapItem(sports.findViewById(R.id.ll_container_sport), "游泳", R.id.iv_sport);
		click(sports, R.id.btn_right);
		Screens.waitUntil(finishing(sports));
		// The server must now hold sport type "7" for the followed item tapped above.
		assertEquals("7", new JSONObject(Accounts.call("command", "GetUserInfoById", "userId",
				"" + Constants.CACHES.USER.getId())).getString("sportType"));
	}

	/** Job 7: the agreement, clearing the cache, and the points and sport money rule pages. */
	@Test
	public void settingsAndRulePages() {
		User user = Accounts.loggedIn("设置" + Accounts.newTel().substring(7));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		InstallActivity install = openInstall(main);
		click(install, R.id.btn_agreement);
		final ServiceActivity agreement = Screens.next(install);
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The agreement text loads asynchronously, so the test polls for a sentence from
				// it.
				return Screens.texts(agreement).contains("请如实填写个人信息");
			}
		});
		click(install, R.id.btn_clear_cache);
		Screens.waitUntil(toast(install.getString(R.string.toast_clean_cache_success)));
		click(main, R.id.btn_intergral);
		Activity integral = Screens.next(main);
		click(integral, R.id.iv_right);
		// Each rule screen's right button opens a WebView page. The check only looks at the end of
		// the URL, so the server address may vary.
		Screens.waitUntil(loaded(Screens.next(integral), R.id.wv_about_intergral, "page/scorerule"));
		click(main, R.id.btn_sport_money);
		Activity money = Screens.next(main);
		click(money, R.id.iv_right);
		// The sport money rule page URL carries the user id, for example ending in
		// "page/moneyrule/userId/42" for user 42.
		Screens.waitUntil(loaded(Screens.next(money), R.id.wv_about_sportmoney, "page/moneyrule/userId/" + user.getId()));
	}

	/**
	 * Opens the me tab, waits until the settings icon can be used, and returns the settings screen
	 * it starts.
	 */
	private static InstallActivity openInstall(MainActivity main) {
		click(main, R.id.btn_me);
		Screens.waitUntil(ready(main, R.id.iv_me_install));
		click(main, R.id.iv_me_install);
		return Screens.next(main);
	}

	/**
	 * Reaches the register screen the way a logged-out user does, through the me tab and then the
	 * login screen.
	 */
	private static RegisterAcivity openRegister() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.btn_me);
		LoginActivity login = Screens.next(main);
		click(login, R.id.btn_login_regist);
		return Screens.next(login);
	}

	/**
	 * Returns the server's code for a direct Login with this password, hashed with MD5 as the app
	 * sends it. The tests expect 0 on success.
	 */
	private static int loginCode(String tel, String password) throws Exception {
		return new JSONObject(Accounts.post("command", "Login", "tel", tel, "password", Utils.MD5(password)))
				.getInt("code");
	}

	/**
	 * Depth first: children are searched before the view itself, so the first WheelView found in
	 * child order is returned, or null when there is none.
	 */
	private static WheelView wheel(View view) {
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WheelView wheel = wheel(((ViewGroup) view).getChildAt(i));
			if (wheel != null) {
				return wheel;
			}
		}
		return view instanceof WheelView ? (WheelView) view : null;
	}

	/**
	 * Typing is simulated by setting the text directly; the view must be an EditText, or the cast
	 * throws.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Throws a NullPointerException if the activity has no view with this id.
	 */
	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Taps the view, chooses the gallery in the photo popup, and returns a picked and cropped picture. */
	private static void pickPhoto(Activity activity, int id) {
		// The click opens a popup window; settle lets it appear before its photo button is looked
		// up.
		click(activity, id);
		Screens.settle();
		shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_photo)
				.performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		// The gallery result is a content URI. The screen is expected to start a crop next, which
		// is answered with a 20×20 bitmap in the "data" extra.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(activity).getNextStartedActivity();
		Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, cropped);
	}

	/**
	 * Writes a 20×20 PNG into the activity's cache directory and returns its path, for the album
	 * picker result.
	 */
	private static String pngFile(Activity activity) throws Exception {
		File file = new File(activity.getCacheDir(), "album.png");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	private static void longPress(View view) {
		// Events are sent to the parent grid, since it handles the long press for its children.
		View grid = (View) view.getParent();
		long now = SystemClock.uptimeMillis();
		// The touch point is one pixel inside the child's top-left corner, in the grid's own
		// coordinates.
		float x = view.getLeft() + 1;
		float y = view.getTop() + 1;
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advancing the main looper by a second lets the long-press callback fire between the down
		// and up events.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Taps the view with this id in the list item that shows this text. */
	private static void tapItem(View list, String text, int id) {
		// Finds views whose text contains this text. The first one found is taken, which throws if
		// nothing matches.
		ArrayList<View> found = new ArrayList<View>();
		list.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		View item = found.get(0);
		// Climbs from the text view to the first ancestor that contains a view with the wanted id;
		// that ancestor is the list item.
		while (item.findViewById(id) == null) {
			item = (View) item.getParent();
		}
		item.findViewById(id).performClick();
	}

	private static Callable<Boolean> memo2(final boolean withPicture) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// True once the presence of an uploaded path in memo2 matches withPicture, so one
				// factory serves both the add and the remove waits.
				return Constants.CACHES.USER.getMemo2().contains("/upload/") == withPicture;
			}
		};
	}

	private static Callable<Boolean> loaded(final Activity activity, final int id, final String url) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The check passes only after a URL was loaded and it ends with the expected path.
				String last = shadowOf((WebView) activity.findViewById(id)).getLastLoadedUrl();
				return last != null && last.endsWith(url);
			}
		};
	}

	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Compares against the latest toast only, so an earlier matching toast is missed
				// if another has replaced it.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	private static Callable<Boolean> finishing(final Activity activity) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Finishing is the sign that a screen has completed its work, since the tests
				// never destroy activities themselves.
				return activity.isFinishing();
			}
		};
	}

	/** The view is on screen and can be used. */
	private static Callable<Boolean> ready(final Activity activity, final int id) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View view = activity.findViewById(id);
				// A view that is missing, hidden or disabled keeps the wait polling.
				return view != null && view.isShown() && view.isEnabled();
			}
		};
	}
}
