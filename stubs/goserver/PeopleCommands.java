// Stand-in for the app's back end, people commands: nearby and recommended users, following, note
// names and the blacklist, friends and fans, counts, interest matches, user tags and the ranking.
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
 * Follows are stored in table Friend (userId, friendId, status, ftoUName, createtime, isRead) with
 * the status the app reads: 1 following, 2 following each other, 3 blacklisted; unfollowing (4)
 * removes the record. Tags given to users are stored in table UserTag (userId, createUser, tagName,
 * createDate).
 */
final class PeopleCommands {

	private PeopleCommands() {
	}

	static void register(final GoServer s) {
		// nearby users, the nearest first, each with its newest posts
		s.on("List/User", new Command() {
			@Override
			public Object run(Req r) {
				final int viewer = r.num("userId", 0);
				List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> user : s.all("User")) {
					if (GoServer.intOf(user.get("id")) != viewer && GoServer.contains(user.get("nickname"), r.str("nickName"))
							&& (!r.has("sportType") || shareSport(user.get("sportType"), r.str("sportType")))
							&& (!r.has("sex") || GoServer.intOf(user.get("sex")) == r.num("sex"))) {
						found.add(user);
					}
				}
				byDistance(found, r.dbl("latitude"), r.dbl("longitude"));
				List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> user : GoServer.page(found, r)) {
					Map<String, Object> view = s.userView(user, viewer);
					List<Map<String, Object>> posts = GoServer.newest(s.all("Invitation", "userId", user.get("id")));
					view.put("invitaions", InvitationCommands.views(s, posts.subList(0, Math.min(4, posts.size())), viewer));
					views.add(view);
				}
				return views;
			}
		});
		// the users with the most points that the user does not follow yet
		s.on("RecommendUser", new Command() {
			@Override
			public Object run(Req r) {
				int viewer = r.num("userId", 0);
				List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> user : byScore(s.all("User"))) {
					if (GoServer.intOf(user.get("id")) != viewer && !follows(s, viewer, GoServer.intOf(user.get("id")))) {
						found.add(user);
					}
				}
				return s.userViews(GoServer.page(found, r), viewer);
			}
		});
		s.on("Save/Friend", new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> user = s.user(r.num("userId"));
				Map<String, Object> friend = s.user(r.num("friendId"));
				if (user == friend) {
					throw new Fail(1002);
				}
				if (follows(s, GoServer.intOf(user.get("id")), GoServer.intOf(friend.get("id")))) {
					throw new Fail(1008);
				}
				setStatus(s, GoServer.intOf(user.get("id")), GoServer.intOf(friend.get("id")), 1);
				return "";
			}
		});
		s.on("BatchFollowUser", new Command() {
			@Override
			public Object run(Req r) {
				int userId = GoServer.intOf(s.user(r.num("userId")).get("id"));
				for (String id : GoServer.strOf(r.str("friendIds")).split(",")) {
					int friendId = GoServer.intOf(id.trim());
					if (friendId != 0 && friendId != userId && !follows(s, userId, friendId)) {
						setStatus(s, userId, GoServer.intOf(s.user(friendId).get("id")), 1);
					}
				}
				return "";
			}
		});
		// a note name for a followed user, or a new status: 1 follow again, 3 blacklist, 4 unfollow
		s.on("Edit/Friend", new Command() {
			@Override
			public Object run(Req r) {
				int userId = GoServer.intOf(s.user(r.num("userId")).get("id"));
				int friendId = GoServer.intOf(s.user(r.num("friendId")).get("id"));
				if (r.str("noteName") != null) {
					Map<String, Object> friend = s.first("Friend", "userId", userId, "friendId", friendId);
					if (friend == null) {
						throw new Fail(1023);
					}
					friend.put("ftoUName", r.str("noteName"));
					return GoServer.row("ftoUName", friend.get("ftoUName"), "status", friend.get("status"));
				}
				setStatus(s, userId, friendId, r.num("status"));
				return "";
			}
		});
		// status 1: the users followed; 3: the blacklist
		s.on("List/Friend", new Command() {
			@Override
			public Object run(Req r) {
				int userId = r.num("userId");
				List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> friend : GoServer.newest(s.all("Friend", "userId", userId))) {
					int status = GoServer.intOf(friend.get("status"));
					if (r.num("status", 1) == 3 ? status == 3 : status != 3) {
						found.add(s.user(GoServer.intOf(friend.get("friendId"))));
					}
				}
				return friendViews(s, GoServer.page(found, r), userId);
			}
		});
		s.on("ListFans", new Command() {
			@Override
			public Object run(Req r) {
				int userId = r.num("userId");
				List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> friend : GoServer.newest(s.all("Friend", "friendId", userId))) {
					if (GoServer.intOf(friend.get("status")) != 3) {
						found.add(s.user(GoServer.intOf(friend.get("userId"))));
					}
				}
				return friendViews(s, GoServer.page(found, r), userId);
			}
		});
		s.on("UserTotalCount", new Command() {
			@Override
			public Object run(Req r) {
				int userId = GoServer.intOf(s.user(r.num("user_id")).get("id"));
				int follows = 0;
				for (Map<String, Object> friend : s.all("Friend", "userId", userId)) {
					follows += GoServer.intOf(friend.get("status")) != 3 ? 1 : 0;
				}
				int fans = 0;
				for (Map<String, Object> friend : s.all("Friend", "friendId", userId)) {
					fans += GoServer.intOf(friend.get("status")) != 3 ? 1 : 0;
				}
				int joins = 0;
				for (Map<String, Object> apply : s.all("UserActive", "userId", userId)) {
					joins += GoServer.intOf(apply.get("status")) <= 2 ? 1 : 0;
				}
				return GoServer.row("followcount", follows, "fanscount", fans, "activejoincount", joins, "invitationcount",
						s.all("Invitation", "userId", userId).size(), "activepubcount", s.all("Active", "userId", userId).size(),
						"clubcount", s.all("UserClub", "userId", userId, "status", 2).size());
			}
		});
		// users near the user who share one of the given sports
		s.on("SameInterestUserList", new Command() {
			@Override
			public Object run(Req r) {
				int userId = r.num("userId");
				List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> user : s.all("User")) {
					if (GoServer.intOf(user.get("id")) != userId && shareSport(user.get("sportType"), r.str("sportType"))) {
						found.add(user);
					}
				}
				byDistance(found, r.dbl("latitude"), r.dbl("longitude"));
				return s.userViews(GoServer.page(found, r), userId);
			}
		});
		// the seeded tags and those users gave, the most given first
		s.on("TagList", new Command() {
			@Override
			public Object run(Req r) {
				final Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
				for (Map<String, Object> tag : s.all("Tag")) {
					counts.put(GoServer.strOf(tag.get("name")), 0);
				}
				for (Map<String, Object> tag : s.all("UserTag")) {
					Integer count = counts.get(GoServer.strOf(tag.get("tagName")));
					counts.put(GoServer.strOf(tag.get("tagName")), count == null ? 1 : count + 1);
				}
				List<String> names = new ArrayList<String>(counts.keySet());
				Collections.sort(names, new Comparator<String>() {
					@Override
					public int compare(String a, String b) {
						return counts.get(b) - counts.get(a);
					}
				});
				List<Map<String, Object>> tags = new ArrayList<Map<String, Object>>();
				for (String name : names) {
					tags.add(GoServer.row("name", name));
				}
				return tags;
			}
		});
		// once a day from one user to another
		s.on("AddUserTag", new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> user = s.user(r.num("userId"));
				Map<String, Object> creator = s.user(r.num("createUserId"));
				if (!r.has("name")) {
					throw new Fail(1002);
				}
				for (Map<String, Object> tag : s.all("UserTag", "userId", user.get("id"), "createUser", creator.get("id"))) {
					if (GoServer.strOf(tag.get("createDate")).startsWith(GoServer.day(0))) {
						throw new Fail(1026);
					}
				}
				s.add("UserTag", GoServer.row("userId", user.get("id"), "createUser", creator.get("id"), "tagName",
						r.str("name").trim(), "createDate", GoServer.now()));
				return "";
			}
		});
		s.on("UserTagList", new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Map<String, Object>> tags = new LinkedHashMap<String, Map<String, Object>>();
				for (Map<String, Object> tag : s.all("UserTag", "userId", r.num("userId"))) {
					Map<String, Object> userTag = tags.get(GoServer.strOf(tag.get("tagName")));
					if (userTag == null) {
						userTag = GoServer.row("tagName", tag.get("tagName"), "count", 0);
						tags.put(GoServer.strOf(tag.get("tagName")), userTag);
					}
					userTag.put("count", GoServer.intOf(userTag.get("count")) + 1);
				}
				return new ArrayList<Map<String, Object>>(tags.values());
			}
		});
		// who gave the user which tag, newest first
		s.on("UserTagDetailList", new Command() {
			@Override
			public Object run(Req r) {
				List<Map<String, Object>> details = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> tag : GoServer.page(GoServer.newest(s.all("UserTag", "userId", r.num("userId"))), r)) {
					Map<String, Object> creator = s.user(GoServer.intOf(tag.get("createUser")));
					Map<String, Object> detail = new LinkedHashMap<String, Object>(tag);
					detail.put("nickname", creator.get("nickname"));
					detail.put("midAvatar", creator.get("midAvatar"));
					detail.put("level", s.self(creator).get("level"));
					details.add(detail);
				}
				return details;
			}
		});
		// the most points first; a full page ends with the user's own place
		s.on("UserRankList", new Command() {
			@Override
			public Object run(Req r) {
				int viewer = r.num("userId", 0);
				List<Map<String, Object>> ranked = byScore(s.all("User"));
				List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> user : GoServer.page(ranked, r)) {
					Map<String, Object> view = s.userView(user, viewer);
					view.put("rank", ranked.indexOf(user) + 1);
					views.add(view);
				}
				Map<String, Object> me = s.first("User", "id", viewer);
				if (me != null && views.size() == r.num("pageSize", 12)) {
					Map<String, Object> view = s.userView(me, viewer);
					view.put("rank", ranked.indexOf(me) + 1);
					views.add(view);
				}
				return views;
			}
		});
		// a user's QR card: the nickname and the code it carries, the card's own address
		s.page("qrcode", new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> user = s.user(r.num("userId"));
				return "<h3>" + InvitationCommands.html(user.get("nickname")) + "</h3><p>扫一扫，加我为好友。</p><p>"
						+ s.getBaseUrl() + "page/qrcode/userId/" + user.get("id") + "</p>";
			}
		});
	}

	/** Whether userId follows friendId. */
	static boolean follows(GoServer s, int userId, int friendId) {
		Map<String, Object> friend = s.first("Friend", "userId", userId, "friendId", friendId);
		return friend != null && GoServer.intOf(friend.get("status")) != 3;
	}

	/** Sets how userId stands to friendId: 1 follow, 3 blacklist, 4 unfollow; following each other is 2. */
	private static void setStatus(GoServer s, int userId, int friendId, int status) {
		Map<String, Object> friend = s.first("Friend", "userId", userId, "friendId", friendId);
		Map<String, Object> back = s.first("Friend", "userId", friendId, "friendId", userId);
		boolean followedBack = back != null && GoServer.intOf(back.get("status")) != 3;
		if (status == 4) {
			if (friend != null) {
				s.remove("Friend", friend);
			}
		} else if (status == 1 || status == 3) {
			if (friend == null) {
				friend = s.add("Friend", GoServer.row("userId", userId, "friendId", friendId, "ftoUName", ""));
			}
			friend.put("status", status == 1 && followedBack ? 2 : status);
			friend.put("createtime", GoServer.now());
			friend.put("isRead", 0);
		} else {
			throw new Fail(1002);
		}
		if (followedBack) {
			back.put("status", status == 1 ? 2 : 1);
		}
	}

	/** The users of a friend list, each with its newest post as dynamic and whether it has the viewer's plan. */
	private static List<Map<String, Object>> friendViews(GoServer s, List<Map<String, Object>> users, int viewerId) {
		List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> user : users) {
			Map<String, Object> view = s.userView(user, viewerId);
			List<Map<String, Object>> posts = GoServer.newest(s.all("Invitation", "userId", user.get("id")));
			view.put("dynamic", posts.isEmpty() ? "" : posts.get(0).get("title"));
			view.put("haveSamePlan", PlanCommands.samePlan(s, viewerId, GoServer.intOf(user.get("id"))));
			views.add(view);
		}
		return views;
	}

	private static boolean shareSport(Object sports, String wanted) {
		for (String code : GoServer.strOf(wanted).split(",")) {
			if (!code.trim().isEmpty() && ("," + sports + ",").contains("," + code.trim() + ",")) {
				return true;
			}
		}
		return false;
	}

	private static List<Map<String, Object>> byScore(List<Map<String, Object>> users) {
		List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>(users);
		Collections.sort(sorted, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return GoServer.intOf(b.get("score")) - GoServer.intOf(a.get("score"));
			}
		});
		return sorted;
	}

	private static void byDistance(List<Map<String, Object>> users, final double latitude, final double longitude) {
		Collections.sort(users, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Double.compare(distance(a, latitude, longitude), distance(b, latitude, longitude));
			}
		});
	}

	private static double distance(Map<String, Object> user, double latitude, double longitude) {
		double dLat = ((Number) user.get("latitude")).doubleValue() - latitude;
		double dLng = (((Number) user.get("longitude")).doubleValue() - longitude) * Math.cos(Math.toRadians(latitude));
		return dLat * dLat + dLng * dLng;
	}
}
