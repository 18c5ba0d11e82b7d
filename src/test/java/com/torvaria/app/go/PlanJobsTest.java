/*
 * Robolectric tests for the sport plan, the search for people with the same plan, daily sign-in
 * points, gift exchange for sport money and the share card. Each test logs in a new user through
 * user(), opens the main screen on the "me" tab with meTab and then clicks through the screens
 * that open from it. Server state is seeded and checked with Accounts commands, and Screens.settle
 * or Screens.waitUntil is used after each click that loads data asynchronously.
 */
package com.torvaria.app.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.User;

import java.util.concurrent.Callable;

import goserver.GoServer;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs 39-43: plans, people with the same plan, sign-in and points, gifts, the share card. */
@RunWith(GoTestRunner.class)
public class PlanJobsTest {

	@Test
	public void makeAPlanThenSeeIt() {
		final User me = user("计划");
		MainActivity main = meTab();
		main.findViewById(R.id.btn_me_plan).performClick();
		Activity plan = Screens.next(main);
		Screens.settle();
		assertTrue(Screens.texts(plan).contains("还没有运动计划"));
		plan.findViewById(R.id.btn_customize_plan).performClick();
		MakePlanActivity make = Screens.next(plan);
		((EditText) make.findViewById(R.id.et_height)).setText(".");
		make.findViewById(R.id.btn_make_plan).performClick();
		assertEquals(make.getString(R.string.toast_height), ShadowToast.getTextOfLatestToast());
		((EditText) make.findViewById(R.id.et_height)).setText("175");
		((EditText) make.findViewById(R.id.et_weight)).setText("70");
		// The job and goal pickers are each opened and closed with btn_emotion_complete, keeping
		// their preselected values.
		make.findViewById(R.id.ll_job).performClick();
		make.findViewById(R.id.btn_emotion_complete).performClick();
		make.findViewById(R.id.ll_goal).performClick();
		make.findViewById(R.id.btn_emotion_complete).performClick();
		make.findViewById(R.id.ll_sport_time).performClick();
		ViewGroup weeks = (ViewGroup) make.findViewById(R.id.ll_week);
		// Week children 2 and 7 are the slots that show up as "周一 晚上" and "周六 上午" on the plan
		// page.
		weeks.getChildAt(2).performClick();
		weeks.getChildAt(7).performClick();
		make.findViewById(R.id.btn_complete).performClick();
		make.findViewById(R.id.btn_make_plan).performClick();
		// The List command's reply turns to result true only once the plan is saved, so polling it
		// keeps the next step from running too early.
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Accounts.post("command", "List", "o", "Plan", "userId", "" + me.getId()).contains("\"result\":true");
			}
		});
		main.findViewById(R.id.btn_me_plan).performClick();
		plan = Screens.next(main);
		Screens.settle();
		assertTrue(Screens.texts(plan).contains("周一 晚上"));
		assertTrue(Screens.texts(plan).contains("周六 上午"));
	}

	@Test
	public void findPeopleWithTheSamePlan() {
		String other = "同好" + Accounts.newTel().substring(5);
		int otherId = Accounts.login(Accounts.register(other)).getId();
		// The other user plans days 3 and 5 and this user plans day 5, so the two plans share one
		// day.
		Accounts.call("command", "Save", "o", "Plan", "userId", "" + otherId, "time", "3,5", "goal", "塑形");
		User me = user("同计划");
		Accounts.call("command", "Save", "o", "Plan", "userId", "" + me.getId(), "time", "5", "goal", "减肥");
		MainActivity main = meTab();
		main.findViewById(R.id.btn_me_plan).performClick();
		Activity plan = Screens.next(main);
		Screens.settle();
		plan.findViewById(R.id.btn_search).performClick();
		Activity equal = Screens.next(plan);
		Screens.settle();
		assertTrue(Screens.texts(equal).contains(other));
		equal.findViewById(R.id.btn_right).performClick();
		Screens.settle();
		// Choosing btn_women in the filter popup leaves the other user out of the list.
		Screens.tapInPopup(R.id.btn_women);
		Screens.settle();
		assertFalse(Screens.texts(equal).contains(other));
	}

	@Test
	public void signInOnceADayThenSeeThePoints() {
		User me = user("签到");
		MainActivity main = meTab();
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Opening the "me" tab signs the user in, and the cached user's score rises to 1.
				return Constants.CACHES.USER.getScore() == 1;
			}
		});
		// A second sign-in on the same day is refused with code 1027.
		assertTrue(Accounts.post("command", "UserSignIn", "userId", "" + me.getId()).contains("\"code\":1027"));
		main.findViewById(R.id.btn_intergral).performClick();
		Activity points = Screens.next(main);
		Screens.settle();
		String texts = Screens.texts(points);
		// With 1 point, "49 to the next level" means the next level starts at 1 + 49 = 50 points.
		assertTrue(texts, texts.contains("当前积分：1") && texts.contains("距下一等级还差49积分"));
		assertTrue(texts, texts.contains("来源：签到") && texts.contains("+1积分"));
	}

	@Test
	public void exchangeAGiftForSportMoney() {
		User poor = user("兑换");
		// The new user holds no sport money, and the exchange is refused with code 1013.
		assertTrue(Accounts.post("command", "ExchangeGoods", "userId", "" + poor.getId(), "goodsId", "2", "name", "甲",
				"tel", poor.getTel(), "address", "北京").contains("\"code\":1013"));
		// a seeded user holds sport money: no command of the app earns it
		User rich = Accounts.login("13800000001");
		int runMoney = rich.getRunMoney();
		MainActivity main = meTab();
		main.findViewById(R.id.btn_sport_money).performClick();
		Activity money = Screens.next(main);
		Screens.settle();
		money.findViewById(R.id.btn_conversion).performClick();
		Activity gifts = Screens.next(money);
		Screens.settle();
		GridView grid = (GridView) gifts.findViewById(R.id.gv_present);
		// The item at position 1 is the 运动毛巾 gift checked on the detail screen.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Activity detail = Screens.next(gifts);
		assertTrue(Screens.texts(detail).contains("运动毛巾"));
		detail.findViewById(R.id.btn_exchange).performClick();
		final Activity pick = Screens.next(detail);
		pick.findViewById(R.id.btn_exchange).performClick();
		// Submitting without a name shows this toast and keeps the screen open.
		assertEquals("请输入收货人姓名", ShadowToast.getTextOfLatestToast());
		((EditText) pick.findViewById(R.id.et_name)).setText("李");
		((EditText) pick.findViewById(R.id.et_address)).setText("北京大兴区");
		pick.findViewById(R.id.btn_exchange).performClick();
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return pick.isFinishing();
			}
		});
		// The exchange takes 100 sport money, seen both in the balance and as a -100 entry in the
		// type 1 user log.
		assertTrue(Accounts.call("command", "GetScore", "userId", "" + rich.getId())
				.contains("\"runMoney\":" + (runMoney - 100)));
		assertTrue(Accounts.call("command", "List", "o", "UserLog", "userId", "" + rich.getId(), "type", "1")
				.contains("\"change\":-100"));
	}

	@Test
	public void showMyShareCardAndShareIt() throws Exception {
		User other = user("分享发起");
		int joined = activity(other);
		final User me = user("分享");
		activity(me);
		activity(me);
		Accounts.call("command", "Save", "o", "UserActive", "activeId", "" + joined, "userId", "" + me.getId());
		// The join record is set to status 2, and the card then counts one joined activity besides
		// the two this user published.
		Accounts.call("command", "Edit", "o", "UserActive", "activeId", "" + joined, "userId", "" + me.getId(), "status", "2");
		final MainActivity main = meTab();
		main.findViewById(R.id.iv_me_share).performClick();
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(main).peekNextStartedActivity() != null;
			}
		});
		Activity share = Screens.next(main);
		assertTrue(Screens.texts(share).contains("我发布2次运动"));
		assertTrue(Screens.texts(share).contains("我参加1次运动"));
		share.findViewById(R.id.iv_frd_more).performClick();
		// The share button starts an SMS intent, and the check is on the text in its sms_body
		// extra.
		assertEquals("一起来运动吧，约上朋友一起动起来！", shadowOf(share).getNextStartedActivity().getStringExtra("sms_body"));
	}

	/** An activity published by the sponsor for tomorrow; returns its id. */
	private static int activity(User sponsor) throws Exception {
		// The activity uses sport 3 and starts at midnight of GoServer.day(1), and the id comes
		// from the Save reply.
		return new JSONObject(Accounts.call("command", "Save", "o", "Active", "userId", "" + sponsor.getId(), "sport", "3",
				"callText", "分享卡上的活动", "time", GoServer.day(1) + " 00:00:00")).getInt("id");
	}

	/** A new user logged in as LoginActivity leaves it. */
	private static User user(String name) {
		// Only the part of Accounts.newTel() from index 5 on is appended to the name.
		return Accounts.loggedIn(name + Accounts.newTel().substring(5));
	}

	/** The main screen with the "me" tab shown. */
	private static MainActivity meTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_me).performClick();
		// Idling lets the "me" tab finish its posted work before callers click its buttons.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}
}
