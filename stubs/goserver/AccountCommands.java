// Stand-in for the app's back end, account commands: start, register, log in, passwords, profile,
// settings pages, daily sign-in and points.
package goserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import goserver.GoServer.Command;
import goserver.GoServer.Fail;
import goserver.GoServer.Req;

final class AccountCommands {

	private static final int MAX_PICTURES = 12;

	private AccountCommands() {
	}

	static void register(final GoServer s) {
		s.on("InstallApp", new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> install = s.add("Install", GoServer.row("latitude", r.dbl("latitude"), "longitude",
						r.dbl("longitude"), "telType", r.str("telType"), "sysVersion", r.str("sysVersion"), "deviceType",
						r.str("deviceType"), "createTime", GoServer.now()));
				return String.valueOf(install.get("id"));
			}
		});
		s.on("List/Sport", new Command() {
			@Override
			public Object run(Req r) {
				return s.all("Sport");
			}
		});
		s.on("List/District", new Command() {
			@Override
			public Object run(Req r) {
				return s.all("District");
			}
		});
		s.on("CheckTel", new Command() {
			@Override
			public Object run(Req r) {
				if (!r.has("tel")) {
					throw new Fail(1002);
				}
				if (s.first("User", "tel", r.str("tel")) != null) {
					throw new Fail(1005);
				}
				return "";
			}
		});
		// type 1: a code to reset the password of an account; else a code to register a new one
		s.on("SendVerify", new Command() {
			@Override
			public Object run(Req r) {
				String tel = r.str("tel");
				if (!r.has("tel")) {
					throw new Fail(1002);
				}
				boolean exists = s.first("User", "tel", tel) != null;
				if (r.num("type", 0) == 1 && !exists) {
					throw new Fail(1001);
				}
				if (r.num("type", 0) != 1 && exists) {
					throw new Fail(1005);
				}
				return GoServer.newVerifyCode(tel);
			}
		});
		s.on("RegisterAdvance", new Command() {
			@Override
			public Object run(Req r) {
				String tel = r.str("tel");
				if (!r.has("tel") || !r.has("password")) {
					throw new Fail(1002);
				}
				if (s.first("User", "tel", tel) != null) {
					throw new Fail(1005);
				}
				if (!GoServer.useVerifyCode(tel)) {
					throw new Fail(1002, "请先获取验证码！");
				}
				Map<String, Object> user = s.add("User", GoServer.row("tel", tel, "password", r.str("password"),
						"nickname", "", "avatar", "", "smallAvatar", "", "midAvatar", "", "sex", 0, "birthday", "",
						"signature", "", "sportType", "", "runTime", "", "feeling", 0, "job", "", "company", "",
						"school", "", "home", "", "memo2", "", "memo3", "", "latitude", 0.0, "longitude", 0.0, "score", 0,
						"runMoney", 0, "first", true, "recommendTel", r.str("recommendTel"), "deviceUnique",
						r.str("deviceUnique"), "createTime", GoServer.now()));
				user.put("username", "go" + user.get("id"));
				return s.self(user);
			}
		});
		// completes the account: avatar, nickname and sex, then the followed sports
		s.on("Register", new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> user = s.user(r.num("userId"));
				if (r.has("nickname")) {
					setNickname(s, user, r.str("nickname"));
				}
				String avatar = s.image(r, "avatar");
				if (avatar != null) {
					setAvatar(user, avatar);
				}
				if (r.has("sex")) {
					user.put("sex", r.num("sex"));
				}
				if (r.has("sport")) {
					user.put("sportType", r.str("sport"));
				}
				return s.self(user);
			}
		});
		s.on("Login", new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> user = s.first("User", "tel", r.str("tel"));
				if (user == null || !r.has("password") || !r.str("password").equalsIgnoreCase(GoServer.strOf(user.get("password")))) {
					throw new Fail(1007);
				}
				if (r.has("latitude") && r.has("longitude")) {
					user.put("latitude", r.dbl("latitude"));
					user.put("longitude", r.dbl("longitude"));
				}
				Map<String, Object> view = s.self(user);
				user.put("first", false);
				return view;
			}
		});
		// a forgotten password, after a code was sent to the phone
		s.on("ModifyPwd", new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> user = s.first("User", "tel", r.str("tel"));
				if (user == null) {
					throw new Fail(1001);
				}
				if (!r.has("password")) {
					throw new Fail(1002);
				}
				if (!GoServer.useVerifyCode(r.str("tel"))) {
					throw new Fail(1002, "请先获取验证码！");
				}
				user.put("password", r.str("password"));
				return "";
			}
		});
		s.on("ModifyPassword", new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> user = s.user(r.num("userId"));
				if (!GoServer.strOf(user.get("password")).equalsIgnoreCase(GoServer.strOf(r.str("oldPassword")))) {
					throw new Fail(1018);
				}
				if (!r.has("newPassword")) {
					throw new Fail(1002);
				}
				user.put("password", r.str("newPassword"));
				return "";
			}
		});
		s.on("GetUserById", new Command() {
			@Override
			public Object run(Req r) {
				return s.userView(s.user(r.num("friendId")), r.num("userId", 0));
			}
		});
		s.on("GetUserInfoById", new Command() {
			@Override
			public Object run(Req r) {
				return s.userView(s.user(r.num("userId")), 0);
			}
		});
		s.on("Edit/User", new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> user = s.user(r.num("userId"));
				if (r.has("nickname")) {
					setNickname(s, user, r.str("nickname"));
				}
				String[][] fields = { { "birthday", "birthday" }, { "sign", "signature" }, { "sportTime", "runTime" },
						{ "job", "job" }, { "company", "company" }, { "home", "home" }, { "school", "school" },
						{ "sportType", "sportType" } };
				for (String[] field : fields) {
					if (r.str(field[0]) != null) {
						user.put(field[1], r.str(field[0]));
					}
				}
				if (r.has("sex")) {
					user.put("sex", r.num("sex"));
				}
				if (r.has("feeling")) {
					user.put("feeling", r.num("feeling"));
				}
				List<String> pictures = pictures(user);
				if (r.has("sort")) {
					List<String> sorted = new ArrayList<String>();
					for (String url : r.str("sort").split(",")) {
						if (pictures.remove(url.trim())) {
							sorted.add(url.trim());
						}
					}
					sorted.addAll(pictures);
					pictures = sorted;
				}
				for (String url : s.images(r, "images")) {
					if (pictures.size() < MAX_PICTURES) {
						pictures.add(url);
					}
				}
				user.put("memo2", join(pictures));
				String avatar = s.image(r, "avatar");
				if (avatar != null) {
					setAvatar(user, avatar);
				}
				String background = s.image(r, "background");
				if (background != null) {
					user.put("memo3", background);
				}
				return s.self(user);
			}
		});
		// removes one picture of the album
		s.on("Delete/User", new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> user = s.user(r.num("userId"));
				List<String> pictures = pictures(user);
				if (!pictures.remove(GoServer.strOf(r.str("positions")))) {
					throw new Fail(1020, "文件不存在！");
				}
				user.put("memo2", join(pictures));
				return s.self(user);
			}
		});
		s.on("GetUserAgreement", new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> agreement = s.first("Agreement");
				if (agreement == null) {
					throw new Fail(1004);
				}
				return agreement;
			}
		});
		s.on("GetSettingByName", new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> setting = s.first("Setting", "name", r.str("name"));
				if (setting == null) {
					throw new Fail(1004);
				}
				return setting;
			}
		});
		// once a day; day n of a row earns n points, at most 5
		s.on("UserSignIn", new Command() {
			@Override
			public Object run(Req r) {
				Map<String, Object> user = s.user(r.num("userId"));
				if (s.first("SignIn", "userId", user.get("id"), "date", GoServer.day(0)) != null) {
					throw new Fail(1027);
				}
				Map<String, Object> yesterday = s.first("SignIn", "userId", user.get("id"), "date", GoServer.day(-1));
				int days = yesterday == null ? 1 : GoServer.intOf(yesterday.get("days")) + 1;
				int points = Math.min(days, 5);
				s.add("SignIn", GoServer.row("userId", user.get("id"), "date", GoServer.day(0), "days", days));
				user.put("score", GoServer.intOf(user.get("score")) + points);
				s.add("UserLog", GoServer.row("userId", user.get("id"), "type", 2, "change", points, "source", "签到",
						"time", GoServer.now()));
				return String.valueOf(points);
			}
		});
		s.on("GetScore", new Command() {
			@Override
			public Object run(Req r) {
				return s.self(s.user(r.num("userId")));
			}
		});
	}

	private static void setAvatar(Map<String, Object> user, String url) {
		user.put("avatar", url);
		user.put("smallAvatar", url);
		user.put("midAvatar", url);
	}

	private static void setNickname(GoServer s, Map<String, Object> user, String nickname) {
		Map<String, Object> other = s.first("User", "nickname", nickname);
		if (other != null && other != user) {
			throw new Fail(1016);
		}
		user.put("nickname", nickname);
	}

	/** The album: memo2 holds the picture URLs, comma-separated. */
	private static List<String> pictures(Map<String, Object> user) {
		List<String> pictures = new ArrayList<String>();
		for (String url : Arrays.asList(GoServer.strOf(user.get("memo2")).split(","))) {
			if (!url.trim().isEmpty()) {
				pictures.add(url.trim());
			}
		}
		return pictures;
	}

	private static String join(List<String> parts) {
		StringBuilder text = new StringBuilder();
		for (String part : parts) {
			text.append(text.length() == 0 ? "" : ",").append(part);
		}
		return text.toString();
	}
}
