// Stand-in for the app's back end, sport activity commands: ads, activity lists, publishing, venues,
// detail, applying and its management, comments, reports, shares, group chat, orders and invitations.
package goserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import goserver.GoServer.Command;
import goserver.GoServer.Fail;
import goserver.GoServer.Req;

/**
 * Applications are stored in table UserActive (activeId, userId, status, isSign, jonTime) with the
 * status the app reads: 1 applied, 2 confirmed, 3 refused, 4 given up. An activity's status: 1 open,
 * 2 applying stopped, 3 and 4 cancelled. Payments are stored in table Order (orderNo, status,
 * userId, active_id, orderPrice, paytype).
 */
final class ActiveCommands {

	private ActiveCommands() {
	}

	static void register(final GoServer s) {
		s.on("List/Ad", new Command() {
			@Override
			public Object run(Req r) {
				return s.all("Ad");
			}
		});
		// counts a click on an ad
		s.on("AdDetail", new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> ad = s.need("Ad", r.num("id"), 1004);
				ad.put("clicks", GoServer.intOf(ad.get("clicks")) + 1);
				return "";
			}
		});
		s.on("NewActiveList", new Command() {
			@Override
			public Object run(Req r) {
				String from = r.has("startDate") ? day(r.str("startDate")) : null;
				String to = r.has("endDate") ? day(r.str("endDate")) : null;
				List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> active : GoServer.newest(open(s))) {
					String day = day(GoServer.strOf(active.get("time")));
					if ((from == null || day.compareTo(from) >= 0) && (to == null || day.compareTo(to) <= 0)
							&& (!r.has("sport") || GoServer.same(active.get("sport"), r.str("sport")))
							&& (r.num("sex", 3) == 3 || GoServer.intOf(active.get("limitSex")) == r.num("sex")
									|| GoServer.intOf(active.get("limitSex")) == 3)
							&& (!r.has("cost") || GoServer.intOf(active.get("cost")) == r.num("cost"))
							&& GoServer.contains(active.get("city"), r.str("address"))) {
						found.add(active);
					}
				}
				return views(s, GoServer.page(found, r), r.num("userId", 0));
			}
		});
		// most joined and viewed first
		s.on("HotAcitveList", new Command() {
			@Override
			public Object run(Req r) {
				List<Map<String, Object>> found = GoServer.newest(open(s));
				Collections.sort(found, new Comparator<Map<String, Object>>() {
					@Override
					public int compare(Map<String, Object> a, Map<String, Object> b) {
						return heat(s, b) - heat(s, a);
					}
				});
				return views(s, GoServer.page(found, r), 0);
			}
		});
		s.on("Save/Active", new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> owner = s.user(r.num("userId"));
				if (!r.has("time") || !r.has("sport")) {
					throw new Fail(1002);
				}
				Map<String, Object> active = s.add("Active", GoServer.row("userId", owner.get("id"), "sport", r.str("sport"),
						"callText", r.str("callText"), "content", r.str("content"), "image", "", "place", r.str("place"),
						"address", r.str("address"), "city", r.str("city"), "latitude", r.dbl("latitude"), "longitude",
						r.dbl("longitude"), "time", r.str("time"), "timeSlice", r.num("timeSlice", 0), "beginTime",
						r.str("beginTime"), "endTime", r.str("endTime"), "limitPeople", r.num("limitPeople", 0),
						"limitSex", r.num("limitSex", 3), "cost", r.num("cost", 0), "price", r.num("price", 0), "paytype", 0,
						"isChoosePrice", 0, "isSaveProfile", 0, "type", 0, "status", 1, "look", 0, "createTime",
						GoServer.now()));
				active.put("groupId", "active" + active.get("id"));
				// tells the users who follow this sport
				for (Map<String, Object> user : s.all("User")) {
					if (user != owner && ("," + user.get("sportType") + ",").contains("," + r.str("sport") + ",")) {
						activeNotice(s, GoServer.intOf(user.get("id")), 1, active, owner);
					}
				}
				return view(s, active, GoServer.intOf(owner.get("id")));
			}
		});
		s.on("List/Zone", new Command() {
			@Override
			public Object run(Req r) {
				List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> zone : s.all("Zone")) {
					if ((GoServer.contains(zone.get("name"), r.str("key")) || GoServer.contains(zone.get("address"), r.str("key")))
							&& (!r.has("sport") || ("," + zone.get("sports") + ",").contains("," + r.str("sport") + ","))
							&& (!r.has("code") || GoServer.same(zone.get("district"), r.str("code")))) {
						Map<String, Object> view = new LinkedHashMap<String, Object>(zone);
						view.put("distance", distance(r.dbl("latitude"), r.dbl("longitude"), zone));
						found.add(view);
					}
				}
				Collections.sort(found, new Comparator<Map<String, Object>>() {
					@Override
					public int compare(Map<String, Object> a, Map<String, Object> b) {
						return Double.compare((Double) a.get("distance"), (Double) b.get("distance"));
					}
				});
				return GoServer.page(found, r);
			}
		});
		// each look counts; a logged-in viewer joins the viewers once
		s.on("DetailActive", new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> active = s.need("Active", r.num("activeId"), 1024);
				active.put("look", GoServer.intOf(active.get("look")) + 1);
				int viewer = r.num("userId", 0);
				if (viewer != 0 && s.first("ActiveLook", "activeId", active.get("id"), "userId", viewer) == null) {
					s.add("ActiveLook", GoServer.row("activeId", active.get("id"), "userId", viewer, "time", GoServer.now()));
				}
				return view(s, active, viewer);
			}
		});
		// a free activity waits for the sponsor's confirmation; a paid one is joined by paying
		s.on("Save/UserActive", new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> active = s.need("Active", r.num("activeId"), 1024);
				Map<String, Object> user = s.user(r.num("userId"));
				int limitSex = GoServer.intOf(active.get("limitSex"));
				if (GoServer.intOf(active.get("status")) != 1 || GoServer.same(active.get("userId"), user.get("id"))
						|| (limitSex != 3 && limitSex != GoServer.intOf(user.get("sex")))) {
					throw new Fail(1026);
				}
				Map<String, Object> apply = s.first("UserActive", "activeId", active.get("id"), "userId", user.get("id"));
				if (apply != null && GoServer.intOf(apply.get("status")) <= 2) {
					throw new Fail(1003, "您已报名该活动！");
				}
				int limit = GoServer.intOf(active.get("limitPeople"));
				if (limit > 0 && members(s, active, false).size() >= limit) {
					throw new Fail(1025);
				}
				if (GoServer.intOf(active.get("price")) > 0) {
					pay(s, active, user);
				}
				if (apply == null) {
					apply = s.add("UserActive", GoServer.row("activeId", active.get("id"), "userId", user.get("id"), "isSign", 0));
				}
				apply.put("status", GoServer.intOf(active.get("price")) > 0 ? 2 : 1);
				apply.put("jonTime", GoServer.now());
				activeNotice(s, GoServer.intOf(active.get("userId")), 2, active, user);
				return "";
			}
		});
		s.on("GetPricePackage", new Command() {
			@Override
			public Object run(Req r) {
				return s.all("PricePackage", "activeId", r.num("active_id"));
			}
		});
		s.on("CommentList", new Command() {
			@Override
			public Object run(Req r) {
				List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> comment : GoServer.page(GoServer.newest(s.all("Comment", "businessId",
						r.num("businessId"), "type", r.num("type"))), r)) {
					Map<String, Object> author = s.user(GoServer.intOf(comment.get("userId")));
					Map<String, Object> view = new LinkedHashMap<String, Object>(comment);
					view.put("username", author.get("username"));
					view.put("nickname", author.get("nickname"));
					view.put("midAvatar", author.get("midAvatar"));
					view.put("sex", GoServer.strOf(author.get("sex")));
					view.put("user", s.userView(author, 0));
					views.add(view);
				}
				return views;
			}
		});
		s.on("CreateComment", new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> author = s.user(r.num("userId"));
				if (!r.has("comment")) {
					throw new Fail(1002);
				}
				s.add("Comment", GoServer.row("businessId", r.num("businessId"), "type", r.num("type"), "userId",
						author.get("id"), "comment", r.str("comment"), "createDate", GoServer.now(), "reUserId", 0,
						"reUsername", ""));
				return "";
			}
		});
		s.on("ReplyComment", new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> comment = s.need("Comment", r.num("commentId"), 1014);
				Map<String, Object> author = s.user(r.num("userId"));
				Map<String, Object> repliedTo = s.user(GoServer.intOf(comment.get("userId")));
				if (!r.has("comment")) {
					throw new Fail(1002);
				}
				s.add("Comment", GoServer.row("businessId", comment.get("businessId"), "type", comment.get("type"),
						"userId", author.get("id"), "comment", r.str("comment"), "createDate", GoServer.now(), "reUserId",
						repliedTo.get("id"), "reUsername", repliedTo.get("nickname")));
				return "";
			}
		});
		s.on("DeleteComment", new Command() {
			@Override
			public Object run(Req r) {
				s.remove("Comment", s.need("Comment", r.num("commentId"), 1014));
				return "";
			}
		});
		s.on("Report", new Command() {
			@Override
			public Object run(Req r) {
				s.add("Report", GoServer.row("userId", r.num("userId"), "uid", r.str("uid"), "invitationId",
						r.str("invitationId"), "time", GoServer.now()));
				return "";
			}
		});
		s.on("Share", new Command() {
			@Override
			public Object run(Req r) {
				s.add("Share", GoServer.row("userId", r.num("userId"), "invitationId", r.num("invitationId", 0), "activeId",
						r.num("activeId", 0), "time", GoServer.now()));
				return "";
			}
		});
		// the sponsor and those who applied may enter the activity's group chat
		s.on("JoinActiveGroup", new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> active = s.need("Active", r.num("activeId"), 1024);
				int userId = r.num("userId");
				Map<String, Object> apply = s.first("UserActive", "activeId", active.get("id"), "userId", userId);
				if (!GoServer.same(active.get("userId"), userId)
						&& (apply == null || GoServer.intOf(apply.get("status")) > 2)) {
					throw new Fail(1015);
				}
				MessageCommands.groupMember(s, active.get("groupId"), userId, true);
				return GoServer.strOf(active.get("groupId"));
			}
		});
		s.on("PayStatusUpdate", new Command() {
			@Override
			public Object run(Req r) {
				if (!r.has("orderNo")) {
					throw new Fail(1002);
				}
				Map<String, Object> order = s.first("Order", "orderNo", r.str("orderNo"));
				if (order == null) {
					order = s.add("Order", GoServer.row("orderNo", r.str("orderNo"), "createtime", GoServer.now()));
				}
				order.put("status", r.num("status"));
				return "";
			}
		});
		s.on("List/UserActive", new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> active = s.need("Active", r.num("activeId"), 1024);
				List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> apply : GoServer.page(applies(s, active, false), r)) {
					views.add(applicant(s, apply, r.num("userId", 0)));
				}
				return views;
			}
		});
		s.on("GetActiveUserCount", new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> active = s.need("Active", r.num("activeId"), 1024);
				int signed = 0;
				for (Map<String, Object> apply : applies(s, active, false)) {
					signed += GoServer.intOf(apply.get("isSign")) == 1 ? 1 : 0;
				}
				return GoServer.row("signcount", signed, "applycount", applies(s, active, false).size(), "confirmcount",
						applies(s, active, true).size());
			}
		});
		// the sponsor confirms (2) or refuses (3), the user gives up (4)
		s.on("Edit/UserActive", new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> active = s.need("Active", r.num("activeId"), 1024);
				Map<String, Object> apply = s.first("UserActive", "activeId", active.get("id"), "userId", r.num("userId"));
				if (apply == null) {
					throw new Fail(1015);
				}
				apply.put("status", r.num("status"));
				if (r.num("status") == 2) {
					activeNotice(s, r.num("userId"), 3, active, s.user(GoServer.intOf(active.get("userId"))));
				}
				return "";
			}
		});
		// the sponsor stops applying (2), opens it again (1) or cancels the activity (4)
		s.on("Edit/Active", new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> active = s.need("Active", r.num("activeId"), 1024);
				active.put("status", r.num("status"));
				if (r.num("status") >= 3) {
					for (Map<String, Object> apply : applies(s, active, false)) {
						activeNotice(s, GoServer.intOf(apply.get("userId")), 0, active,
								s.user(GoServer.intOf(active.get("userId"))));
					}
				}
				return "";
			}
		});
		s.on("ListActiveUsers", new Command() {
			@Override
			public Object run(Req r) {
				return users(s, GoServer.page(applies(s, s.need("Active", r.num("activeId"), 1024), true), r));
			}
		});
		s.on("ActiveApplyUserList", new Command() {
			@Override
			public Object run(Req r) {
				return users(s, GoServer.page(applies(s, s.need("Active", r.num("activeId"), 1024), false), r));
			}
		});
		s.on("ActiveLookUserList", new Command() {
			@Override
			public Object run(Req r) {
				s.need("Active", r.num("activeId"), 1024);
				List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> look : GoServer.page(GoServer.newest(s.all("ActiveLook", "activeId", r.num("activeId"))), r)) {
					users.add(s.userView(s.user(GoServer.intOf(look.get("userId"))), 0));
				}
				return users;
			}
		});
		s.on("EditActiveDetail", new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> active = s.need("Active", r.num("activeId"), 1024);
				for (String field : new String[] { "callText", "time", "beginTime", "endTime", "content" }) {
					if (r.has(field)) {
						active.put(field, r.str(field));
					}
				}
				return "";
			}
		});
		// type 1: the activities the user published; 2: those the user applied to
		s.on("MyActiveList", new Command() {
			@Override
			public Object run(Req r) {
				int userId = r.num("userId");
				List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
				if (r.num("type", 1) == 1) {
					found.addAll(s.all("Active", "userId", userId));
				} else {
					for (Map<String, Object> apply : s.all("UserActive", "userId", userId)) {
						Map<String, Object> active = s.first("Active", "id", apply.get("activeId"));
						if (active != null) {
							found.add(active);
						}
					}
				}
				return views(s, GoServer.page(GoServer.newest(found), r), userId);
			}
		});
		s.on("ActiveOrderList", new Command() {
			@Override
			public Object run(Req r) {
				List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> order : GoServer.page(GoServer.newest(s.all("Order", "userId", r.num("userId"))), r)) {
					Map<String, Object> view = new LinkedHashMap<String, Object>(order);
					Map<String, Object> active = s.first("Active", "id", order.get("active_id"));
					if (active != null) {
						view.put("callText", active.get("callText"));
						view.put("type", active.get("type"));
					}
					views.add(view);
				}
				return views;
			}
		});
		s.on("ActiveInviteFriend", new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> active = s.need("Active", r.num("activeId"), 1024);
				Map<String, Object> user = s.user(r.num("userId"));
				Map<String, Object> invited = s.user(r.num("inviteUserId"));
				if (s.first("ActiveInvite", "activeId", active.get("id"), "inviteUserId", invited.get("id")) == null) {
					s.add("ActiveInvite", GoServer.row("activeId", active.get("id"), "userId", user.get("id"),
							"inviteUserId", invited.get("id"), "time", GoServer.now()));
					activeNotice(s, GoServer.intOf(invited.get("id")), 4, active, user);
				}
				return "";
			}
		});
	}

	/**
	 * Pays a paid activity: paytype 1 takes the price in points (runMoney) from the user; paytype 0
	 * takes an order paid through WeChat (PayStatusUpdate status 2) that no application used yet.
	 */
	private static void pay(GoServer s, Map<String, Object> active, Map<String, Object> user) {
		int price = GoServer.intOf(active.get("price"));
		Map<String, Object> order = null;
		if (GoServer.intOf(active.get("paytype")) == 1) {
			int money = GoServer.intOf(user.get("runMoney"));
			if (money < price) {
				throw new Fail(1013);
			}
			user.put("runMoney", money - price);
			s.add("UserLog", GoServer.row("userId", user.get("id"), "type", 1, "change", -price, "source",
					active.get("callText"), "time", GoServer.now()));
			order = s.add("Order", GoServer.row("orderNo", "P" + System.currentTimeMillis(), "status", 2, "createtime",
					GoServer.now()));
		} else {
			for (Map<String, Object> paid : GoServer.newest(s.all("Order", "status", 2))) {
				if (paid.get("userId") == null) {
					order = paid;
					break;
				}
			}
			if (order == null) {
				throw new Fail(1026);
			}
		}
		order.put("userId", user.get("id"));
		order.put("active_id", active.get("id"));
		order.put("orderPrice", String.valueOf(price));
		order.put("paytype", active.get("paytype"));
	}

	/** The activities not cancelled. */
	private static List<Map<String, Object>> open(GoServer s) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> active : s.all("Active")) {
			if (GoServer.intOf(active.get("status")) < 3) {
				found.add(active);
			}
		}
		return found;
	}

	/** The yyyy-MM-dd part of a date. */
	private static String day(String date) {
		return date.trim().length() < 10 ? date.trim() : date.trim().substring(0, 10);
	}

	private static int heat(GoServer s, Map<String, Object> active) {
		return members(s, active, false).size() * 10 + GoServer.intOf(active.get("look"));
	}

	/** The applications that stand (status 1 and 2), or only the confirmed ones. */
	private static List<Map<String, Object>> applies(GoServer s, Map<String, Object> active, boolean confirmedOnly) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> apply : s.all("UserActive", "activeId", active.get("id"))) {
			int status = GoServer.intOf(apply.get("status"));
			if (status == 2 || (status == 1 && !confirmedOnly)) {
				found.add(apply);
			}
		}
		return found;
	}

	private static List<Map<String, Object>> members(GoServer s, Map<String, Object> active, boolean confirmedOnly) {
		List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> apply : applies(s, active, confirmedOnly)) {
			users.add(s.user(GoServer.intOf(apply.get("userId"))));
		}
		return users;
	}

	/** The applicants as users, each with its application status in join_status. */
	private static List<Map<String, Object>> users(GoServer s, List<Map<String, Object>> applies) {
		List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> apply : applies) {
			Map<String, Object> user = s.userView(s.user(GoServer.intOf(apply.get("userId"))), 0);
			user.put("join_status", apply.get("status"));
			users.add(user);
		}
		return users;
	}

	private static Map<String, Object> applicant(GoServer s, Map<String, Object> apply, int viewerId) {
		Map<String, Object> user = s.user(GoServer.intOf(apply.get("userId")));
		Map<String, Object> view = new LinkedHashMap<String, Object>(apply);
		view.put("username", user.get("username"));
		view.put("user", s.userView(user, viewerId));
		return view;
	}

	private static List<Map<String, Object>> views(GoServer s, List<Map<String, Object>> actives, int viewerId) {
		List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> active : actives) {
			views.add(view(s, active, viewerId));
		}
		return views;
	}

	/** The activity as the app shows it: its sponsor, the applicants, the viewers, the viewer's own application. */
	static Map<String, Object> view(GoServer s, Map<String, Object> active, int viewerId) {
		Map<String, Object> view = new LinkedHashMap<String, Object>(active);
		Map<String, Object> owner = s.user(GoServer.intOf(active.get("userId")));
		view.put("username", owner.get("username"));
		view.put("nickname", owner.get("nickname"));
		view.put("midAvatar", owner.get("midAvatar"));
		view.put("sex", GoServer.strOf(owner.get("sex")));
		view.put("user", s.userView(owner, viewerId));
		List<Map<String, Object>> users = s.userViews(members(s, active, false), viewerId);
		view.put("users", users);
		view.put("part", users.size());
		List<Map<String, Object>> lookUsers = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> look : s.all("ActiveLook", "activeId", active.get("id"))) {
			lookUsers.add(s.userView(s.user(GoServer.intOf(look.get("userId"))), viewerId));
		}
		view.put("lookUsers", lookUsers);
		Map<String, Object> apply = viewerId == 0 ? null : s.first("UserActive", "activeId", active.get("id"), "userId", viewerId);
		if (apply != null) {
			view.put("userActive", applicant(s, apply, viewerId));
		}
		view.put("joinstatus", apply == null ? 0 : apply.get("status"));
		return view;
	}

	/** A notice about an activity: 1 published near, 2 applied to, 3 application confirmed, 4 invited, 0 cancelled. */
	private static void activeNotice(GoServer s, int toUserId, int reType, Map<String, Object> active, Map<String, Object> from) {
		Map<String, Object> notice = s.notice(toUserId, 2, reType, active.get("id"), active.get("callText"),
				GoServer.strOf(active.get("content")), from);
		notice.put("sport", active.get("sport"));
		notice.put("time", active.get("time"));
		notice.put("address", active.get("address"));
	}

	private static double distance(double latitude, double longitude, Map<String, Object> zone) {
		double lat1 = Math.toRadians(latitude);
		double lat2 = Math.toRadians(((Number) zone.get("latitude")).doubleValue());
		double dLng = Math.toRadians(((Number) zone.get("longitude")).doubleValue() - longitude);
		double d = Math.acos(Math.min(1, Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLng)));
		return Math.round(d * 6371000) / 1000.0;
	}
}
