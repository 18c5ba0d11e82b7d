// Stand-in for the app's back end, message commands: users, activities and clubs by their chat
// names, who is in a chat group, leaving an activity's group chat, system notices, and the praise,
// comment and fan notices with their unread counts.
package goserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import goserver.GoServer.Command;
import goserver.GoServer.Fail;
import goserver.GoServer.Req;

/**
 * A user's chat name is its username; an activity's or a club's chat group is its groupId. The
 * notices are read from what is stored: system notices from table DynSys, praises of the user's
 * posts from UserInvitation, comments on the user's activities and posts and replies to the user
 * from Comment, new fans from Friend. Each record's isRead tells whether its notice was counted
 * away by CleanDynCount.
 */
final class MessageCommands {

	private MessageCommands() {
	}

	static void register(final GoServer s) {
		s.on("GetUserByEasemobUsername", new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> user = s.first("User", "username", r.str("username"));
				if (user == null) {
					throw new Fail(1004);
				}
				return s.userView(user, r.num("userId", 0));
			}
		});
		s.on("GetUsersByEasemobUsernames", new Command() {
			@Override
			public Object run(Req r) {
				return s.userViews(byNames(s, "User", "username", r.str("usernames")), r.num("userId", 0));
			}
		});
		s.on("GetActiveByEasemobGroupId", new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> active = s.first("Active", "groupId", r.str("groupId"));
				if (active == null) {
					throw new Fail(1004);
				}
				return ActiveCommands.view(s, active, 0);
			}
		});
		s.on("GetActivesByEasemobGroupIds", new Command() {
			@Override
			public Object run(Req r) {
				List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> active : byNames(s, "Active", "groupId", r.str("groupIds"))) {
					views.add(ActiveCommands.view(s, active, 0));
				}
				return views;
			}
		});
		s.on("GetClubByEasemobGroupId", new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> club = s.first("Club", "groupId", r.str("groupId"));
				if (club == null) {
					throw new Fail(1004);
				}
				return club(s, club, r.num("userId", 0));
			}
		});
		s.on("GetClubsByEasemobGroupIds", new Command() {
			@Override
			public Object run(Req r) {
				List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> club : byNames(s, "Club", "groupId", r.str("groupIds"))) {
					views.add(club(s, club, r.num("userId", 0)));
				}
				return views;
			}
		});
		// the sponsor and the applicants may leave the group
		s.on("ExitActiveGroupChat", new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> active = s.first("Active", "groupId", r.str("groupId"));
				if (active == null) {
					throw new Fail(1024);
				}
				int userId = r.num("userId");
				Map<String, Object> apply = s.first("UserActive", "activeId", active.get("id"), "userId", userId);
				if (!GoServer.same(active.get("userId"), userId) && (apply == null || GoServer.intOf(apply.get("status")) > 2)) {
					throw new Fail(1015);
				}
				groupMember(s, active.get("groupId"), userId, false);
				return "";
			}
		});
		// the chat server asks who gets a group's messages: its sponsor or owner from the start, and each
		// user the server let in (JoinActiveGroup, JoinClubGroup) and who has not left since
		s.on("ChatGroupMembers", new Command() {
			@Override
			public Object run(Req r) {
				List<Object> names = new ArrayList<Object>();
				Map<String, Object> owner = s.first("Active", "groupId", r.str("groupId"));
				if (owner == null) {
					owner = s.first("Club", "groupId", r.str("groupId"));
				}
				if (owner == null) {
					return names;
				}
				Set<Integer> ids = new LinkedHashSet<Integer>();
				ids.add(GoServer.intOf(owner.get("userId")));
				for (Map<String, Object> member : s.all("GroupMember", "groupId", r.str("groupId"))) {
					if (GoServer.intOf(member.get("in")) == 1) {
						ids.add(GoServer.intOf(member.get("userId")));
					} else {
						ids.remove(GoServer.intOf(member.get("userId")));
					}
				}
				for (int id : ids) {
					names.add(s.user(id).get("username"));
				}
				return names;
			}
		});
		s.on("List/DynSys", new Command() {
			@Override
			public Object run(Req r) {
				return GoServer.page(GoServer.newest(systemNotices(s, r.num("user_id"))), r);
			}
		});
		s.on("DeleteDynsys", new Command() {
			@Override
			public Object run(Req r) {
				for (Map<String, Object> notice : s.all("DynSys", "userId", r.num("userId"))) {
					s.remove("DynSys", notice);
				}
				return "系统消息已清空";
			}
		});
		s.on("List/DynAssist", new Command() {
			@Override
			public Object run(Req r) {
				List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> praise : GoServer.page(praises(s, r.num("user_id")), r)) {
					Map<String, Object> invitation = s.first("Invitation", "id", praise.get("invitationId"));
					Map<String, Object> view = from(s, praise.get("userId"));
					view.put("createtime", praise.get("createtime"));
					view.put("re_id", invitation.get("id"));
					view.put("re_photo", GoServer.strOf(invitation.get("smallImages")).split(",")[0].split("-")[0]);
					views.add(view);
				}
				return views;
			}
		});
		// re_type 1: on the user's activity, 2: on the user's post, 3 and 4: a reply to the user there
		s.on("List/DynComment", new Command() {
			@Override
			public Object run(Req r) {
				int userId = r.num("user_id");
				List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> comment : GoServer.page(comments(s, userId), r)) {
					Map<String, Object> target = target(s, comment);
					int type = GoServer.intOf(comment.get("type"));
					Map<String, Object> view = from(s, comment.get("userId"));
					view.put("content", comment.get("comment"));
					view.put("createtime", comment.get("createDate"));
					view.put("re_id", target.get("id"));
					view.put("re_type", GoServer.same(comment.get("reUserId"), userId) ? type + 2 : type);
					view.put("re_name", target.get(type == 1 ? "callText" : "title"));
					views.add(view);
				}
				return views;
			}
		});
		s.on("List/DynInterest", new Command() {
			@Override
			public Object run(Req r) {
				int userId = r.num("user_id");
				List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> fan : GoServer.page(fans(s, userId), r)) {
					Map<String, Object> view = from(s, fan.get("userId"));
					Map<String, Object> user = s.user(GoServer.intOf(fan.get("userId")));
					view.put("user_sex", user.get("sex"));
					view.put("user_sign", user.get("signature"));
					view.put("isFriend", PeopleCommands.follows(s, userId, GoServer.intOf(user.get("id"))) ? 1 : 0);
					views.add(view);
				}
				return views;
			}
		});
		s.on("GetDynCount", new Command() {
			@Override
			public Object run(Req r) {
				int userId = r.num("user_id");
				return GoServer.row("friendcount", unread(fans(s, userId)), "praisecount", unread(praises(s, userId)),
						"commentcount", unread(comments(s, userId)), "syscount", unread(systemNotices(s, userId)));
			}
		});
		// o names the count: friendcount, praisecount, commentcount or syscount
		s.on("CleanDynCount", new Command() {
			@Override
			public Object run(Req r) {
				int userId = r.num("user_id");
				List<Map<String, Object>> records;
				if ("friendcount".equals(r.str("o"))) {
					records = fans(s, userId);
				} else if ("praisecount".equals(r.str("o"))) {
					records = praises(s, userId);
				} else if ("commentcount".equals(r.str("o"))) {
					records = comments(s, userId);
				} else if ("syscount".equals(r.str("o"))) {
					records = s.all("DynSys", "userId", userId);
				} else {
					throw new Fail(1002);
				}
				for (Map<String, Object> record : records) {
					record.put("isRead", 1);
				}
				return records.size();
			}
		});
	}

	/** Lets a user into a chat group, or takes them out of it. */
	static void groupMember(GoServer s, Object groupId, int userId, boolean in) {
		Map<String, Object> member = s.first("GroupMember", "groupId", groupId, "userId", userId);
		if (member == null) {
			member = s.add("GroupMember", GoServer.row("groupId", groupId, "userId", userId));
		}
		member.put("in", in ? 1 : 0);
	}

	/**
	 * The user's system notices, after handing the user, once, each notice of the operator (seeded
	 * table SysNotice, sys_type 1: a title, a text, a picture and the address of its page).
	 */
	private static List<Map<String, Object>> systemNotices(GoServer s, int userId) {
		for (Map<String, Object> sent : s.all("SysNotice")) {
			if (s.first("SysNoticeSent", "userId", userId, "noticeId", sent.get("id")) == null) {
				s.add("SysNoticeSent", GoServer.row("userId", userId, "noticeId", sent.get("id")));
				Map<String, Object> notice = s.notice(userId, 1, 0, sent.get("id"), sent.get("title"),
						GoServer.strOf(sent.get("content")), null);
				notice.put("img", sent.get("img"));
				notice.put("address", sent.get("address"));
			}
		}
		return s.all("DynSys", "userId", userId);
	}

	/** The records whose field is one of the comma-separated names. */
	private static List<Map<String, Object>> byNames(GoServer s, String table, String field, String names) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (String name : GoServer.strOf(names).split(",")) {
			Map<String, Object> record = name.trim().isEmpty() ? null : s.first(table, field, name.trim());
			if (record != null) {
				found.add(record);
			}
		}
		if (found.isEmpty()) {
			throw new Fail(1004);
		}
		return found;
	}

	/** The club as a chat group shows it: its owner, the number of members, the viewer's membership. */
	private static Map<String, Object> club(GoServer s, Map<String, Object> club, int viewerId) {
		Map<String, Object> view = new LinkedHashMap<String, Object>(club);
		Map<String, Object> owner = s.user(GoServer.intOf(club.get("userId")));
		view.put("nickname", owner.get("nickname"));
		view.put("midAvatar", owner.get("midAvatar"));
		view.put("user", s.userView(owner, viewerId));
		view.put("people", s.all("UserClub", "clubId", club.get("id"), "status", 2).size());
		view.put("isJoin", s.first("UserClub", "clubId", club.get("id"), "userId", viewerId, "status", 2) == null ? 0 : 1);
		return view;
	}

	/** A notice row with the user it is from. */
	private static Map<String, Object> from(GoServer s, Object userId) {
		Map<String, Object> user = s.user(GoServer.intOf(userId));
		return GoServer.row("user_id", user.get("id"), "user_nickName", user.get("nickname"), "user_avatar",
				user.get("midAvatar"));
	}

	/** Praises of the user's posts by others, newest first. */
	private static List<Map<String, Object>> praises(GoServer s, int userId) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> praise : GoServer.newest(s.all("UserInvitation", "type", 1))) {
			Map<String, Object> invitation = s.first("Invitation", "id", praise.get("invitationId"));
			if (invitation != null && GoServer.same(invitation.get("userId"), userId)
					&& !GoServer.same(praise.get("userId"), userId)) {
				found.add(praise);
			}
		}
		return found;
	}

	/** Comments by others on the user's activities and posts, and replies to the user, newest first. */
	private static List<Map<String, Object>> comments(GoServer s, int userId) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> comment : GoServer.newest(s.all("Comment"))) {
			Map<String, Object> target = target(s, comment);
			int repliedTo = GoServer.intOf(comment.get("reUserId"));
			if (target != null && !GoServer.same(comment.get("userId"), userId) && (repliedTo == userId
					|| repliedTo == 0 && GoServer.same(target.get("userId"), userId))) {
				found.add(comment);
			}
		}
		return found;
	}

	/** The activity (type 1) or the post (type 2) a comment is on. */
	private static Map<String, Object> target(GoServer s, Map<String, Object> comment) {
		return s.first(GoServer.intOf(comment.get("type")) == 1 ? "Active" : "Invitation", "id", comment.get("businessId"));
	}

	/** The follows of the user, newest first. */
	private static List<Map<String, Object>> fans(GoServer s, int userId) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> friend : GoServer.newest(s.all("Friend", "friendId", userId))) {
			if (GoServer.intOf(friend.get("status")) != 3) {
				found.add(friend);
			}
		}
		return found;
	}

	private static int unread(List<Map<String, Object>> records) {
		int count = 0;
		for (Map<String, Object> record : records) {
			count += GoServer.intOf(record.get("isRead")) == 0 ? 1 : 0;
		}
		return count;
	}
}
