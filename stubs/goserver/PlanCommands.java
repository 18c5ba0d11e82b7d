// Stand-in for the app's back end, plan and points commands: sport plans and those who share them,
// the points ranking and log, gifts and their exchange, the share card and feedback.
package goserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import goserver.GoServer.Command;
import goserver.GoServer.Fail;
import goserver.GoServer.Req;

/**
 * A user's plan is stored in table PlanInfo (userId, height, weight, job, time, goal): time holds
 * the chosen days as the app sends them, 0 for any day, else 1 Sunday to 7 Saturday. The regular
 * plan made from it gives each day (time) one of the user's sports, in the morning at weekends
 * (timeSlice 1) and in the evening on weekdays (timeSlice 3), as ReleaseSportActivity reads a
 * Plan. Points logs are stored in table UserLog (userId, type, change, source, time): type 1 sport
 * money, 2 points.
 */
final class PlanCommands {

	private PlanCommands() {
	}

	static void register(final GoServer s) {
		s.on("PlanCount", new Command() {
			@Override
			public Object run(Req r) {
				return s.all("PlanInfo").size();
			}
		});
		s.on("Save/Plan", new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> user = s.user(r.num("userId"));
				if (!r.has("time") || !r.has("goal")) {
					throw new Fail(1002);
				}
				Map<String, Object> plan = s.first("PlanInfo", "userId", user.get("id"));
				if (plan == null) {
					plan = s.add("PlanInfo", GoServer.row("userId", user.get("id")));
				}
				for (String field : new String[] { "height", "weight", "job", "time", "goal" }) {
					plan.put(field, GoServer.strOf(r.str(field)));
				}
				plan.put("createTime", GoServer.now());
				return "";
			}
		});
		s.on("List/Plan", new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> user = s.user(r.num("userId"));
				Map<String, Object> plan = s.first("PlanInfo", "userId", user.get("id"));
				if (plan == null) {
					throw new Fail(1004);
				}
				List<Map<String, Object>> sports = new ArrayList<Map<String, Object>>();
				for (String code : GoServer.strOf(user.get("sportType")).split(",")) {
					Map<String, Object> sport = s.first("Sport", "code", code.trim());
					if (sport != null) {
						sports.add(sport);
					}
				}
				if (sports.isEmpty()) {
					sports.addAll(s.all("Sport"));
				}
				List<Map<String, Object>> plans = new ArrayList<Map<String, Object>>();
				String[] days = GoServer.strOf(plan.get("time")).split(",");
				if (Arrays.asList(days).contains("0")) {
					days = "1,2,3,4,5,6,7".split(",");
				}
				for (int i = 0; i < days.length && !sports.isEmpty(); i++) {
					int day = GoServer.intOf(days[i].trim());
					plans.add(GoServer.row("sport", sports.get(i % sports.size()), "sex", 3, "time", day, "timeSlice",
							day == 1 || day == 7 ? 1 : 3));
				}
				return plans;
			}
		});
		// users whose plan shares a day or the goal with the user's
		s.on("GetSamePlanUsers", new Command() {
			@Override
			public Object run(Req r) {
				int userId = r.num("userId");
				if (s.first("PlanInfo", "userId", userId) == null) {
					throw new Fail(1004);
				}
				List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> plan : GoServer.newest(s.all("PlanInfo"))) {
					Map<String, Object> user = s.user(GoServer.intOf(plan.get("userId")));
					if (samePlan(s, userId, GoServer.intOf(user.get("id")))
							&& (!r.has("sex") || GoServer.intOf(user.get("sex")) == r.num("sex"))) {
						found.add(user);
					}
				}
				List<Map<String, Object>> views = s.userViews(GoServer.page(found, r), userId);
				for (Map<String, Object> view : views) {
					view.put("haveSamePlan", true);
				}
				return views;
			}
		});
		// the share of other users with fewer points
		s.on("Ranking", new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> user = s.user(r.num("userId"));
				int others = 0;
				int beaten = 0;
				for (Map<String, Object> other : s.all("User")) {
					if (other != user) {
						others++;
						beaten += GoServer.intOf(other.get("score")) < GoServer.intOf(user.get("score")) ? 1 : 0;
					}
				}
				return (others == 0 ? 100 : beaten * 100 / others) + "%";
			}
		});
		s.on("List/UserLog", new Command() {
			@Override
			public Object run(Req r) {
				return GoServer.page(GoServer.newest(s.all("UserLog", "userId", r.num("userId"), "type", r.num("type"))), r);
			}
		});
		s.on("List/Goods", new Command() {
			@Override
			public Object run(Req r) {
				return GoServer.page(s.all("Goods"), r);
			}
		});
		// needs the gift's level (condition), its sport money and one left; takes the sport money
		s.on("ExchangeGoods", new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> user = s.user(r.num("userId"));
				Map<String, Object> goods = s.need("Goods", r.num("goodsId"), 1004);
				int price = GoServer.intOf(goods.get("runMoney"));
				if (GoServer.intOf(goods.get("number")) <= 0 || GoServer.intOf(user.get("runMoney")) < price
						|| GoServer.intOf(s.self(user).get("level")) < GoServer.intOf(goods.get("condition"))) {
					throw new Fail(1013);
				}
				if (!r.has("name") || !r.has("tel") || !r.has("address")) {
					throw new Fail(1002);
				}
				user.put("runMoney", GoServer.intOf(user.get("runMoney")) - price);
				goods.put("number", GoServer.intOf(goods.get("number")) - 1);
				s.add("GoodsOrder", GoServer.row("userId", user.get("id"), "goodsId", goods.get("id"), "name", r.str("name"),
						"tel", r.str("tel"), "address", r.str("address"), "time", GoServer.now()));
				s.add("UserLog", GoServer.row("userId", user.get("id"), "type", 1, "change", -price, "source",
						"兑换" + goods.get("name"), "time", GoServer.now()));
				return "";
			}
		});
		// the share card: points, level, activities published and joined, calories of those joined
		s.on("GetUserShare", new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> user = s.self(s.user(r.num("userId")));
				int maxScore = 1;
				for (Map<String, Object> other : s.all("User")) {
					maxScore = Math.max(maxScore, GoServer.intOf(other.get("score")));
				}
				int joins = 0;
				for (Map<String, Object> apply : s.all("UserActive", "userId", user.get("id"))) {
					joins += GoServer.intOf(apply.get("status")) == 2 ? 1 : 0;
				}
				return GoServer.row("nickname", user.get("nickname"), "midAvatar", user.get("midAvatar"), "image", "",
						"score", user.get("score"), "maxscore", maxScore, "lvDescribe",
						"运动等级Lv." + user.get("level"), "pub_count", s.all("Active", "userId", user.get("id")).size(),
						"join_count", joins, "calorie", joins * 300);
			}
		});
		s.on("FeedBack", new Command() {
			@Override
			public Object run(Req r) {
				if (!r.has("content")) {
					throw new Fail(1002);
				}
				s.add("FeedBack", GoServer.row("userId", r.num("userId", 0), "content", r.str("content"), "time",
						GoServer.now()));
				return "";
			}
		});
	}

	/** Whether the plans of two users share a day (0 matching any) or the goal. */
	static boolean samePlan(GoServer s, int userId, int otherId) {
		Map<String, Object> mine = s.first("PlanInfo", "userId", userId);
		Map<String, Object> other = s.first("PlanInfo", "userId", otherId);
		if (mine == null || other == null || userId == otherId) {
			return false;
		}
		if (GoServer.same(mine.get("goal"), other.get("goal"))) {
			return true;
		}
		List<String> days = Arrays.asList(GoServer.strOf(mine.get("time")).split(","));
		for (String day : GoServer.strOf(other.get("time")).split(",")) {
			if (days.contains(day) || days.contains("0") || day.equals("0")) {
				return true;
			}
		}
		return false;
	}
}
