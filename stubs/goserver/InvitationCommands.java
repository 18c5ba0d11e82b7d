// Stand-in for the app's back end, post commands: the discover feeds, sport tips, publishing posts
// with pictures and topics, post detail, praises and collections, topics and videos.
package goserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import goserver.GoServer.Command;
import goserver.GoServer.Fail;
import goserver.GoServer.Req;

/**
 * Posts are stored in table Invitation with the type the app reads: 1 a post, 2 a sport tip, 3 a
 * video, 4 a video challenge. Pictures are kept as the app reads them: comma-separated
 * "url-width-height". Praises (type 1) and collections (type 2) are stored in table UserInvitation
 * (userId, invitationId, type, createtime, isRead). Topic names are stored without the "#" marks the
 * app puts around them.
 */
final class InvitationCommands {

	private static final String[] TEXTS = { "title", "topic", "images", "smallImages", "midImages", "pkImage1",
			"pkImage2", "url", "address", "nickname", "midAvatar" };

	private InvitationCommands() {
	}

	static void register(final GoServer s) {
		seed(s);
		// recommend 1: all posts; follow 1: the posts of those userId follows; else the posts of userId
		s.on("NewInvitationList", new Command() {
			@Override
			public Object run(Req r) {
				int userId = r.num("userId", 0);
				List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> invitation : GoServer.newest(s.all("Invitation"))) {
					int author = GoServer.intOf(invitation.get("userId"));
					if (GoServer.intOf(invitation.get("type")) != 2 && (r.num("follow", 0) == 1
							? PeopleCommands.follows(s, userId, author) : r.num("recommend", 0) == 1 || author == userId)) {
						found.add(invitation);
					}
				}
				return views(s, GoServer.page(found, r), r.num("viewUserId", 0));
			}
		});
		s.on("SportTipsList", new Command() {
			@Override
			public Object run(Req r) {
				List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> invitation : GoServer.newest(s.all("Invitation", "type", r.num("type", 2)))) {
					if (r.num("recommend", 0) != 1 || GoServer.intOf(invitation.get("recommend")) == 1) {
						found.add(invitation);
					}
				}
				return views(s, GoServer.page(found, r), 0);
			}
		});
		// the posts of a user, or those published from an activity
		s.on("List/Invitation", new Command() {
			@Override
			public Object run(Req r) {
				int userId = r.num("userId", 0);
				int activeId = r.num("activeId", 0);
				List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> invitation : GoServer.newest(s.all("Invitation"))) {
					if (GoServer.intOf(invitation.get("type")) != 2
							&& (userId == 0 || GoServer.same(invitation.get("userId"), userId))
							&& (activeId == 0 || GoServer.same(invitation.get("activeId"), activeId))) {
						found.add(invitation);
					}
				}
				return views(s, GoServer.page(found, r), 0);
			}
		});
		// the pictures come as file parts image1, image2, ...
		s.on("Save/Invitation", new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> user = s.user(r.num("userId"));
				if (!r.has("idea")) {
					throw new Fail(1002);
				}
				StringBuilder pictures = new StringBuilder();
				for (int i = 1; r.files.containsKey("image" + i); i++) {
					byte[] data = r.files.get("image" + i);
					if (data.length > 0) {
						pictures.append(pictures.length() == 0 ? "" : ",").append(picture(s, data));
					}
				}
				Map<String, Object> invitation = s.add("Invitation", fill(GoServer.row("userId", user.get("id"), "title",
						r.str("idea"), "topic", r.str("nameList"), "images", pictures.toString(), "smallImages",
						pictures.toString(), "midImages", pictures.toString(), "address", r.str("address"), "latitude",
						r.dbl("latitude"), "longitude", r.dbl("longitude"), "activeId", r.num("activeId", 0), "type", 1,
						"look", 0, "createTime", GoServer.now())));
				addTopics(s, r.str("nameList"));
				return String.valueOf(invitation.get("id"));
			}
		});
		// a video with its cover picture; byinvitationId names the video it challenges
		s.on("SaveVideo", new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> user = s.user(r.num("userId"));
				byte[] video = r.files.get("video");
				if (video == null || video.length == 0) {
					throw new Fail(1002);
				}
				byte[] image = r.files.get("image");
				String cover = image == null || image.length == 0 ? "" : picture(s, image);
				Map<String, Object> challenged = r.num("byinvitationId", 0) == 0 ? null
						: s.need("Invitation", r.num("byinvitationId"), 1014);
				Map<String, Object> invitation = s.add("Invitation", fill(GoServer.row("userId", user.get("id"), "title",
						r.has("videoName") ? r.str("videoName") : r.str("idea"), "topic", r.str("nameList"), "images", cover,
						"smallImages", cover, "midImages", cover, "pkImage1",
						challenged == null ? "" : challenged.get("midImages"), "pkImage2", challenged == null ? "" : cover,
						"url", s.store(video), "address", r.str("address"), "latitude", r.dbl("latitude"), "longitude",
						r.dbl("longitude"), "activeId", 0, "byinvitationId", challenged == null ? 0 : challenged.get("id"),
						"videoType", r.num("videoType", 0), "type", challenged == null ? 3 : 4, "look", 0, "createTime",
						GoServer.now())));
				addTopics(s, r.str("nameList"));
				return String.valueOf(invitation.get("id"));
			}
		});
		s.on("TopicList", new Command() {
			@Override
			public Object run(Req r) {
				List<Map<String, Object>> topics = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> topic : GoServer.page(s.all("Topic"), r)) {
					topics.add(GoServer.row("name", "#" + topic.get("name") + "#"));
				}
				return topics;
			}
		});
		// the topics that have posts, the most posts first, each with its posts
		s.on("HotTopicList", new Command() {
			@Override
			public Object run(Req r) {
				final List<Map<String, Object>> topics = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> topic : s.all("Topic")) {
					List<Map<String, Object>> posts = views(s, posts(s, GoServer.strOf(topic.get("name"))), 0);
					if (!posts.isEmpty()) {
						topics.add(GoServer.row("name", "#" + topic.get("name") + "#", "invitations", posts));
					}
				}
				Collections.sort(topics, new Comparator<Map<String, Object>>() {
					@Override
					public int compare(Map<String, Object> a, Map<String, Object> b) {
						return ((List<?>) b.get("invitations")).size() - ((List<?>) a.get("invitations")).size();
					}
				});
				return GoServer.page(topics, r);
			}
		});
		s.on("InvitationTopicList", new Command() {
			@Override
			public Object run(Req r) {
				return views(s, GoServer.page(posts(s, bare(r.str("topicName"))), r), 0);
			}
		});
		Command detail = new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> invitation = s.need("Invitation", r.num("invitationId"), 1014);
				invitation.put("look", GoServer.intOf(invitation.get("look")) + 1);
				return view(s, invitation, r.num("userId", 0));
			}
		};
		s.on("DetailInvitation", detail);
		s.on("Detail/Invitation", detail);
		s.on("InvitationPraise", new Command() {
			@Override
			public Object run(Req r) {
				mark(s, r, 1);
				return "";
			}
		});
		s.on("InvitationCollection", new Command() {
			@Override
			public Object run(Req r) {
				mark(s, r, 2);
				return "";
			}
		});
		// type 0: the collection is cancelled
		s.on("Edit/UserInvitation", new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> collected = s.first("UserInvitation", "userId", r.num("userId"), "invitationId",
						r.num("invitationId"), "type", 2);
				if (collected == null) {
					throw new Fail(1004);
				}
				s.remove("UserInvitation", collected);
				return "";
			}
		});
		s.on("Delete/Invitation", new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> invitation = s.need("Invitation", r.num("invitationId"), 1014);
				for (Map<String, Object> mark : s.all("UserInvitation", "invitationId", invitation.get("id"))) {
					s.remove("UserInvitation", mark);
				}
				s.remove("Invitation", invitation);
				return "";
			}
		});
		// praise 1: the users who praised the post; else those who collected it
		s.on("ListCollectInvitation", new Command() {
			@Override
			public Object run(Req r) {
				List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> mark : GoServer.page(GoServer.newest(s.all("UserInvitation", "invitationId",
						r.num("invitationId"), "type", r.num("praise", 0) == 1 ? 1 : 2)), r)) {
					users.add(s.userView(s.user(GoServer.intOf(mark.get("userId"))), 0));
				}
				return users;
			}
		});
		// the pages of the video challenge: the list of videos, and one video (or challenge) with its challenged one
		s.page("videolist", new Command() {
			@Override
			public Object run(Req r) {
				StringBuilder html = new StringBuilder("<h3>视频挑战</h3>");
				for (Map<String, Object> video : GoServer.newest(s.all("Invitation"))) {
					int type = GoServer.intOf(video.get("type"));
					if (type == 3 || type == 4) {
						Map<String, Object> setting = s.first("Setting", "name", type == 3 ? "videodetail_h5" : "videopk_h5");
						html.append("<div onclick=\"torvaria.getVideoDetail(").append(video.get("id")).append(",'")
								.append(GoServer.strOf(setting.get("value"))).append("/invitationId/").append(video.get("id"))
								.append("')\">").append(video(s, video)).append("</div>");
					}
				}
				return html.toString();
			}
		});
		Command videoPage = new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> video = s.need("Invitation", r.num("invitationId"), 1014);
				Map<String, Object> challenged = s.first("Invitation", "id", video.get("byinvitationId"));
				return video(s, video) + "<button onclick=\"torvaria.challengeVideo(" + video.get("id") + ",'"
						+ video.get("url") + "')\">挑战</button>" + (challenged == null ? "" : video(s, challenged));
			}
		};
		s.page("video", videoPage);
		s.page("videopk", videoPage);
		s.on("CollectionInvitationList", new Command() {
			@Override
			public Object run(Req r) {
				List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> mark : GoServer.newest(s.all("UserInvitation", "userId", r.num("userId"), "type",
						r.num("type", 2)))) {
					Map<String, Object> invitation = s.first("Invitation", "id", mark.get("invitationId"));
					if (invitation != null) {
						found.add(invitation);
					}
				}
				return views(s, GoServer.page(found, r), r.num("userId"));
			}
		});
	}

	/** Stores a praise or a collection of a post; the same user's second call removes it. */
	private static void mark(GoServer s, Req r, int type) {
		Map<String, Object> user = s.user(r.num("userId"));
		Map<String, Object> invitation = s.need("Invitation", r.num("invitationId"), 1014);
		Map<String, Object> marked = s.first("UserInvitation", "userId", user.get("id"), "invitationId",
				invitation.get("id"), "type", type);
		if (marked != null) {
			s.remove("UserInvitation", marked);
			return;
		}
		s.add("UserInvitation", GoServer.row("userId", user.get("id"), "invitationId", invitation.get("id"), "type", type,
				"createtime", GoServer.now(), "isRead", 0));
	}

	/** Stores a picture and gives it as "url-width-height". */
	private static String picture(GoServer s, byte[] data) {
		int width = 240;
		int height = 312;
		try {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
			if (image != null) {
				width = image.getWidth();
				height = image.getHeight();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return s.store(data) + "-" + width + "-" + height;
	}

	/** A video as its pages show it: title, author, and the video with its cover. */
	private static String video(GoServer s, Map<String, Object> video) {
		Map<String, Object> author = s.first("User", "id", video.get("userId"));
		return "<p>" + html(video.get("title")) + "</p><p onclick=\"torvaria.userDetail(" + video.get("userId") + ")\">"
				+ html(author == null ? "" : author.get("nickname")) + "</p><video controls src=\"" + video.get("url")
				+ "\" poster=\"" + GoServer.strOf(video.get("midImages")).split("-")[0] + "\"></video>";
	}

	static String html(Object text) {
		return GoServer.strOf(text).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	/** A topic name without its "#" marks. */
	private static String bare(String name) {
		return GoServer.strOf(name).replace("#", "").trim();
	}

	/** Adds the new topics of a post's "#a#,#b#" list. */
	private static void addTopics(GoServer s, String names) {
		for (String name : GoServer.strOf(names).split(",")) {
			if (!bare(name).isEmpty() && s.first("Topic", "name", bare(name)) == null) {
				s.add("Topic", GoServer.row("name", bare(name)));
			}
		}
	}

	/** The posts carrying a topic, newest first. */
	private static List<Map<String, Object>> posts(GoServer s, String topic) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> invitation : GoServer.newest(s.all("Invitation"))) {
			for (String name : GoServer.strOf(invitation.get("topic")).split(",")) {
				if (!topic.isEmpty() && bare(name).equals(topic)) {
					found.add(invitation);
					break;
				}
			}
		}
		return found;
	}

	/** Gives the texts of a post that the app splits an empty string instead of none. */
	private static Map<String, Object> fill(Map<String, Object> invitation) {
		for (String key : TEXTS) {
			if (invitation.get(key) == null) {
				invitation.put(key, "");
			}
		}
		return invitation;
	}

	static List<Map<String, Object>> views(GoServer s, List<Map<String, Object>> invitations, int viewerId) {
		List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> invitation : invitations) {
			views.add(view(s, invitation, viewerId));
		}
		return views;
	}

	/** The post as the app shows it: its author, its counts, and whether the viewer praised or collected it. */
	static Map<String, Object> view(GoServer s, Map<String, Object> invitation, int viewerId) {
		Map<String, Object> view = new LinkedHashMap<String, Object>(invitation);
		Object id = invitation.get("id");
		Map<String, Object> author = s.first("User", "id", invitation.get("userId"));
		if (author != null) {
			view.put("nickname", author.get("nickname"));
			view.put("midAvatar", author.get("midAvatar"));
			view.put("user", s.userView(author, viewerId));
		}
		view.put("invitation_id", id);
		view.put("assist", s.all("UserInvitation", "invitationId", id, "type", 1).size());
		view.put("share", s.all("UserInvitation", "invitationId", id, "type", 2).size());
		view.put("comment", s.all("Comment", "businessId", id, "type", 2).size());
		view.put("isAssist", s.first("UserInvitation", "invitationId", id, "type", 1, "userId", viewerId) == null ? 0 : 1);
		view.put("isCollection", s.first("UserInvitation", "invitationId", id, "type", 2, "userId", viewerId) == null ? 0 : 1);
		return view;
	}

	/** Reads seed2.json beside seed.json: tables of records, "{base}" standing for the server address. */
	private static void seed(GoServer s) {
		File file = new File(new File(System.getProperty("go.seed", "stubs/goserver/seed.json")).getAbsoluteFile()
				.getParentFile(), "seed2.json");
		String text;
		try {
			text = new String(Files.readAllBytes(file.toPath()), "UTF-8").replace("{base}", s.getBaseUrl());
		} catch (IOException e) {
			throw new IllegalStateException("goserver: seed not found: " + file.getAbsolutePath(), e);
		}
		for (Map.Entry<String, JsonElement> table : new JsonParser().parse(text).getAsJsonObject().entrySet()) {
			for (JsonElement record : table.getValue().getAsJsonArray()) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				for (Map.Entry<String, JsonElement> field : record.getAsJsonObject().entrySet()) {
					JsonElement value = field.getValue();
					if (value.getAsJsonPrimitive().isNumber()) {
						double number = value.getAsDouble();
						row.put(field.getKey(), number == Math.rint(number) ? (Object) (int) number : (Object) number);
					} else {
						row.put(field.getKey(), value.getAsString());
					}
				}
				s.add(table.getKey(), table.getKey().equals("Invitation") ? fill(row) : row);
			}
		}
	}
}
