// Stand-in for the app's back end, club commands: club lists, creating and editing a club, its
// detail, joining or applying, quitting, the group chat, applications and members.
package goserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import goserver.GoServer.Command;
import goserver.GoServer.Fail;
import goserver.GoServer.Req;

/**
 * Members are stored in table UserClub (clubId, userId, status, msg, dynSysId) with the status the
 * app reads: 1 applied, 2 joined, 3 refused, 4 left. The owner joins the club that is created.
 * joinType 1: anyone joins at once; 2: an application waits for the owner's answer.
 */
final class ClubCommands {

	private ClubCommands() {
	}

	static void register(final GoServer s) {
		// with userId: the user's clubs; with key (a sport code, as the club centre's filter sends it): the
		// clubs of that sport
		s.on("List/Club", new Command() {
			@Override
			public Object run(Req r) {
				int userId = r.num("userId", 0);
				List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> club : GoServer.newest(s.all("Club"))) {
					if ((!r.has("key") || GoServer.same(club.get("sportType"), r.str("key")))
							&& (userId == 0 || joined(s, club, userId))) {
						found.add(club);
					}
				}
				return views(s, GoServer.page(found, r), userId);
			}
		});
		// recommend 1: the recommended clubs; owner 1: the clubs the user owns
		s.on("NewClubList", new Command() {
			@Override
			public Object run(Req r) {
				int userId = r.num("userId", 0);
				List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> club : GoServer.newest(s.all("Club"))) {
					if ((!r.has("sportType") || ("," + club.get("sportType") + ",").contains("," + r.str("sportType") + ","))
							&& GoServer.contains(club.get("name"), r.str("clubName"))
							&& (r.num("recommend", 0) != 1 || GoServer.intOf(club.get("recommend")) == 1)
							&& (r.num("owner", 0) != 1 || GoServer.same(club.get("userId"), userId))) {
						found.add(club);
					}
				}
				return views(s, GoServer.page(found, r), userId);
			}
		});
		s.on("MyClubList", new Command() {
			@Override
			public Object run(Req r) {
				int userId = r.num("userId");
				List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> club : GoServer.newest(s.all("Club"))) {
					if (joined(s, club, userId)) {
						found.add(club);
					}
				}
				return views(s, GoServer.page(found, r), userId);
			}
		});
		// creating a club: the fields of Edit o=Club with the owner's userId, sportType and place
		s.on("Save/Club", new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> owner = s.user(r.num("userId"));
				if (!r.has("name")) {
					throw new Fail(1002);
				}
				String image = s.image(r, "image");
				Map<String, Object> club = s.add("Club", GoServer.row("userId", owner.get("id"), "name", r.str("name"),
						"image", image == null ? "" : image, "intro", r.str("intro"), "sportType", r.str("sportType"),
						"address", r.str("address"), "latitude", r.dbl("latitude"), "longitude", r.dbl("longitude"),
						"joinType", r.num("joinType", 1), "recommend", 0, "createTime", GoServer.now()));
				club.put("groupId", "club" + club.get("id"));
				s.add("UserClub", GoServer.row("clubId", club.get("id"), "userId", owner.get("id"), "status", 2, "msg", "",
						"dynSysId", 0, "createTime", GoServer.now()));
				return view(s, club, GoServer.intOf(owner.get("id")));
			}
		});
		s.on("Edit/Club", new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> club = s.need("Club", r.num("club_id"), 1034);
				String image = s.image(r, "image");
				if (image != null) {
					club.put("image", image);
				}
				for (String field : new String[] { "name", "intro" }) {
					if (r.has(field)) {
						club.put(field, r.str(field));
					}
				}
				if (r.has("joinType")) {
					club.put("joinType", r.num("joinType"));
				}
				return "";
			}
		});
		s.on("DetailClub", new Command() {
			@Override
			public Object run(Req r) {
				return view(s, s.need("Club", r.num("clubId"), 1034), r.num("userId", 0));
			}
		});
		s.on("Save/UserClub", new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> club = s.need("Club", r.num("clubId"), 1034);
				Map<String, Object> user = s.user(r.num("userId"));
				Map<String, Object> member = s.first("UserClub", "clubId", club.get("id"), "userId", user.get("id"));
				int status = member == null ? 0 : GoServer.intOf(member.get("status"));
				if (status == 1) {
					throw new Fail(1038);
				}
				if (status == 3) {
					throw new Fail(1037);
				}
				if (status == 2) {
					return member;
				}
				if (member == null) {
					member = s.add("UserClub", GoServer.row("clubId", club.get("id"), "userId", user.get("id")));
				}
				member.put("msg", GoServer.strOf(r.str("msg")));
				member.put("createTime", GoServer.now());
				member.put("dynSysId", 0);
				if (GoServer.intOf(club.get("joinType")) == 2) {
					member.put("status", 1);
					member.put("dynSysId", s.notice(GoServer.intOf(club.get("userId")), 3, 1, club.get("id"), club.get("name"),
							GoServer.strOf(r.str("msg")), user).get("id"));
				} else {
					member.put("status", 2);
				}
				return member;
			}
		});
		// the owner quitting dissolves the club
		s.on("QuitClub", new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> club = s.need("Club", r.num("clubId"), 1034);
				int userId = r.num("userId");
				if (GoServer.same(club.get("userId"), userId)) {
					Map<String, Object> owner = s.user(userId);
					for (Map<String, Object> member : s.all("UserClub", "clubId", club.get("id"))) {
						if (GoServer.intOf(member.get("status")) == 2 && !GoServer.same(member.get("userId"), userId)) {
							s.notice(GoServer.intOf(member.get("userId")), 3, 3, club.get("id"), club.get("name"),
									"俱乐部已解散", owner);
						}
						s.remove("UserClub", member);
					}
					s.remove("Club", club);
					return "";
				}
				member(s, club, userId).put("status", 4);
				MessageCommands.groupMember(s, club.get("groupId"), userId, false);
				return "";
			}
		});
		s.on("JoinClubGroup", new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> club = s.need("Club", r.num("clubId"), 1034);
				if (!joined(s, club, r.num("userId"))) {
					throw new Fail(1015);
				}
				MessageCommands.groupMember(s, club.get("groupId"), r.num("userId"), true);
				return GoServer.strOf(club.get("groupId"));
			}
		});
		s.on("GetClubApplyList", new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> club = s.need("Club", r.num("clubId"), 1034);
				if (!GoServer.same(club.get("userId"), r.num("userId"))) {
					throw new Fail(1026);
				}
				List<Map<String, Object>> applies = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> member : GoServer.newest(s.all("UserClub", "clubId", club.get("id")))) {
					int status = GoServer.intOf(member.get("status"));
					if (GoServer.intOf(member.get("dynSysId")) != 0 && (status == 1 || status == 2)) {
						Map<String, Object> user = s.user(GoServer.intOf(member.get("userId")));
						applies.add(GoServer.row("dynSysId", member.get("dynSysId"), "userClubId", member.get("id"), "userId",
								user.get("id"), "nickName", user.get("nickname"), "midAvatar", user.get("midAvatar"), "sex",
								user.get("sex"), "content", member.get("msg"), "status", status));
					}
				}
				return GoServer.page(applies, r);
			}
		});
		// code 1 lets the applicant in, any other refuses
		s.on("ConfirmClubApply", new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> member = s.need("UserClub", r.num("userClubId"), 1036);
				if (GoServer.intOf(member.get("status")) != 1) {
					throw new Fail(1026);
				}
				Map<String, Object> club = s.need("Club", GoServer.intOf(member.get("clubId")), 1034);
				Map<String, Object> notice = s.first("DynSys", "id", r.num("id", 0));
				if (notice != null) {
					notice.put("isRead", 1);
				}
				if (r.num("code") == 1) {
					member.put("status", 2);
					s.notice(GoServer.intOf(member.get("userId")), 3, 2, club.get("id"), club.get("name"), "您申请的俱乐部已被确认！",
							s.user(GoServer.intOf(club.get("userId"))));
				} else {
					member.put("status", 3);
				}
				return "";
			}
		});
		s.on("ClubUserList", new Command() {
			@Override
			public Object run(Req r) {
				return s.userViews(GoServer.page(members(s, s.need("Club", r.num("clubId"), 1034)), r), 0);
			}
		});
		s.on("List/UserClub", new Command() {
			@Override
			public Object run(Req r) {
				return s.userViews(GoServer.page(members(s, s.need("Club", r.num("clubId"), 1034)), r), 0);
			}
		});
		// the owner removes a member
		s.on("DeleteClubUser", new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> club = s.need("Club", r.num("clubId"), 1034);
				if (GoServer.same(club.get("userId"), r.num("userId"))) {
					throw new Fail(1026);
				}
				member(s, club, r.num("userId")).put("status", 4);
				MessageCommands.groupMember(s, club.get("groupId"), r.num("userId"), false);
				return "";
			}
		});
	}

	private static Map<String, Object> member(GoServer s, Map<String, Object> club, int userId) {
		Map<String, Object> member = s.first("UserClub", "clubId", club.get("id"), "userId", userId);
		if (member == null || GoServer.intOf(member.get("status")) != 2) {
			throw new Fail(1036);
		}
		return member;
	}

	private static boolean joined(GoServer s, Map<String, Object> club, int userId) {
		return s.first("UserClub", "clubId", club.get("id"), "userId", userId, "status", 2) != null;
	}

	private static List<Map<String, Object>> members(GoServer s, Map<String, Object> club) {
		List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> member : s.all("UserClub", "clubId", club.get("id"), "status", 2)) {
			users.add(s.user(GoServer.intOf(member.get("userId"))));
		}
		return users;
	}

	private static List<Map<String, Object>> views(GoServer s, List<Map<String, Object>> clubs, int viewerId) {
		List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> club : clubs) {
			views.add(view(s, club, viewerId));
		}
		return views;
	}

	/** The club as the app shows it: its owner, its members, and the viewer's own membership. */
	private static Map<String, Object> view(GoServer s, Map<String, Object> club, int viewerId) {
		Map<String, Object> view = new LinkedHashMap<String, Object>(club);
		Map<String, Object> owner = s.user(GoServer.intOf(club.get("userId")));
		view.put("nickname", owner.get("nickname"));
		view.put("midAvatar", owner.get("midAvatar"));
		view.put("user", s.userView(owner, viewerId));
		List<Map<String, Object>> users = s.userViews(members(s, club), viewerId);
		view.put("users", users);
		view.put("people", users.size());
		Map<String, Object> member = viewerId == 0 ? null : s.first("UserClub", "clubId", club.get("id"), "userId", viewerId);
		view.put("isJoin", member != null && GoServer.intOf(member.get("status")) == 2 ? 1 : 0);
		if (member != null) {
			view.put("userClub", GoServer.row("status", member.get("status")));
		}
		return view;
	}
}
