// Stand-in for the app's back end (the server behind Constants.URL): a small HTTP server on loopback
// that answers the app's POSTs to <base>api by "command" (and "o") from data held in memory, seeded
// from seed.json, and serves uploaded images at <base>upload/<name> and seeded pages at <base>page/<name>.
package goserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GoServer {

	/** One server command: returns the reply content, a String as it is, anything else as JSON. */
	public interface Command {
		Object run(Req req);
	}

	/** Thrown by a command: the reply is result=false with this code and message. */
	public static class Fail extends RuntimeException {
		final int code;

		public Fail(int code, String message) {
			super(message);
			this.code = code;
		}

		public Fail(int code) {
			this(code, MESSAGES.get(code));
		}
	}

	/** The fields of one call, from the query string and the form body (url-encoded or multipart). */
	public static class Req {
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();

		public String str(String key) {
			return params.get(key);
		}

		public boolean has(String key) {
			String v = params.get(key);
			return v != null && !v.trim().isEmpty();
		}

		public int num(String key, int def) {
			try {
				return has(key) ? (int) Double.parseDouble(params.get(key).trim()) : def;
			} catch (NumberFormatException e) {
				throw new Fail(1002);
			}
		}

		/** A required number: a missing one is a parameter error. */
		public int num(String key) {
			if (!has(key)) {
				throw new Fail(1002);
			}
			return num(key, 0);
		}

		public double dbl(String key) {
			try {
				return has(key) ? Double.parseDouble(params.get(key).trim()) : 0;
			} catch (NumberFormatException e) {
				throw new Fail(1002);
			}
		}
	}

	static final Map<Integer, String> MESSAGES = new HashMap<Integer, String>();
	static {
		MESSAGES.put(1001, "用户不存在！");
		MESSAGES.put(1002, "参数错误！");
		MESSAGES.put(1003, "其他错误！");
		MESSAGES.put(1004, "没有数据！");
		MESSAGES.put(1005, "账号已存在！");
		MESSAGES.put(1007, "用户名或密码错误！");
		MESSAGES.put(1008, "已关注过！");
		MESSAGES.put(1010, "已赞过！");
		MESSAGES.put(1012, "已经是好友或正在申请中，不能重复添加！");
		MESSAGES.put(1013, "很遗憾兑换条件不满足！");
		MESSAGES.put(1014, "评论的内容已删除！");
		MESSAGES.put(1015, "未加入！");
		MESSAGES.put(1016, "该昵称已被注册过,请更换昵称！");
		MESSAGES.put(1018, "旧密码错误！");
		MESSAGES.put(1021, "你已经收藏了，不能重复收藏！");
		MESSAGES.put(1023, "好友关系不存在！");
		MESSAGES.put(1024, "活动不存在！");
		MESSAGES.put(1025, "活动报名已满！");
		MESSAGES.put(1026, "条件不满足！");
		MESSAGES.put(1027, "已经签到！");
		MESSAGES.put(1034, "俱乐部不存在！");
		MESSAGES.put(1036, "俱乐部成员不存在！");
		MESSAGES.put(1037, "已被拒绝加入该俱乐部！");
		MESSAGES.put(1038, "已申请加入该俱乐部！");
	}

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Charset ISO = Charset.forName("ISO-8859-1");
	private static final int[] LEVELS = { 0, 50, 200, 500, 1000, 2000, 5000 };
	private static final Map<String, String> VERIFY_CODES = new ConcurrentHashMap<String, String>();

	final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Map<String, Command> commands = new HashMap<String, Command>();
	private final Map<String, List<Map<String, Object>>> tables = new HashMap<String, List<Map<String, Object>>>();
	private final Map<String, Integer> lastIds = new HashMap<String, Integer>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final Map<String, Object> pages = new HashMap<String, Object>();
	private final Random random = new Random();
	private HttpServer http;
	private String baseUrl;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("go.port", 8080);
		GoServer server = start(port);
		System.out.println(server.getBaseUrl());
	}

	/** Starts a server on 127.0.0.1 (port 0 takes a free port) with the seed data loaded. */
	public static GoServer start(int port) throws IOException {
		final GoServer server = new GoServer();
		server.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.baseUrl = "http://127.0.0.1:" + server.http.getAddress().getPort() + "/go/";
		server.loadSeed(new File(System.getProperty("go.seed", "stubs/goserver/seed.json")));
		AccountCommands.register(server);
		ActiveCommands.register(server);
		ClubCommands.register(server);
		InvitationCommands.register(server);
		PeopleCommands.register(server);
		MessageCommands.register(server);
		PlanCommands.register(server);
		server.http.createContext("/go/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				server.serve(exchange);
			}
		});
		server.http.start();
		return server;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void stop() {
		http.stop(0);
	}

	/** The last verification code sent to this phone, or null. */
	public static String lastVerifyCode(String tel) {
		return VERIFY_CODES.get(tel);
	}

	static String newVerifyCode(String tel) {
		String code = String.valueOf(1000 + new Random().nextInt(9000));
		VERIFY_CODES.put(tel, code);
		return code;
	}

	/** Takes the code sent to this phone; false if none was sent. */
	static boolean useVerifyCode(String tel) {
		return tel != null && VERIFY_CODES.remove(tel) != null;
	}

	/** Serves a page made from the stored data at <base>page/<name>; the command gives its HTML. */
	public void page(String name, Command page) {
		pages.put(name, page);
	}

	/** Registers a command by its name, or "command/o" for one object. */
	public void on(String name, Command command) {
		commands.put(name, command);
	}

	/* ---------------- stored data ---------------- */

	public synchronized List<Map<String, Object>> table(String name) {
		List<Map<String, Object>> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<Map<String, Object>>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** Builds a record from key, value pairs. */
	public static Map<String, Object> row(Object... keyValues) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			row.put((String) keyValues[i], keyValues[i + 1]);
		}
		return row;
	}

	/** Stores a record in a table, giving it the next id. */
	public synchronized Map<String, Object> add(String table, Map<String, Object> row) {
		Integer last = lastIds.get(table);
		int id = (last == null ? 0 : last) + 1;
		lastIds.put(table, id);
		Map<String, Object> stored = new LinkedHashMap<String, Object>();
		stored.put("id", id);
		stored.putAll(row);
		table(table).add(stored);
		return stored;
	}

	/** The records whose fields equal the given key, value pairs, in stored order. */
	public synchronized List<Map<String, Object>> all(String table, Object... keyValues) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : table(table)) {
			boolean match = true;
			for (int i = 0; i + 1 < keyValues.length && match; i += 2) {
				match = same(row.get(keyValues[i]), keyValues[i + 1]);
			}
			if (match) {
				found.add(row);
			}
		}
		return found;
	}

	public Map<String, Object> first(String table, Object... keyValues) {
		List<Map<String, Object>> found = all(table, keyValues);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The record with this id, or a failure with the given code. */
	public Map<String, Object> need(String table, int id, int failCode) {
		Map<String, Object> row = first(table, "id", id);
		if (row == null) {
			throw new Fail(failCode);
		}
		return row;
	}

	public synchronized void remove(String table, Map<String, Object> row) {
		table(table).remove(row);
	}

	public static boolean same(Object a, Object b) {
		if (a instanceof Number && b instanceof Number) {
			return ((Number) a).doubleValue() == ((Number) b).doubleValue();
		}
		return String.valueOf(a).equals(String.valueOf(b));
	}

	public static int intOf(Object value) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return value == null ? 0 : (int) Double.parseDouble(value.toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static String strOf(Object value) {
		return value == null ? "" : value.toString();
	}

	public static boolean contains(Object text, String part) {
		return part == null || part.isEmpty() || strOf(text).contains(part);
	}

	/** One page of a list: page counts from 1, pageSize defaults to 12. */
	public static <T> List<T> page(List<T> rows, Req req) {
		int size = Math.max(1, req.num("pageSize", 12));
		int from = (Math.max(1, req.num("page", 1)) - 1) * size;
		if (from >= rows.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(rows.subList(from, Math.min(rows.size(), from + size)));
	}

	/** Newest first (highest id first). */
	public static List<Map<String, Object>> newest(List<Map<String, Object>> rows) {
		List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>(rows);
		Collections.reverse(sorted);
		return sorted;
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The day that is this many days from today, as yyyy-MM-dd. */
	public static String day(int offset) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}

	/* ---------------- users and notices shared by the areas ---------------- */

	public Map<String, Object> user(int id) {
		return need("User", id, 1001);
	}

	/** The user as the owner sees it: the stored fields with level and points to the next level. */
	public Map<String, Object> self(Map<String, Object> user) {
		Map<String, Object> view = new LinkedHashMap<String, Object>(user);
		int score = intOf(user.get("score"));
		int level = 1;
		while (level < LEVELS.length && score >= LEVELS[level]) {
			level++;
		}
		view.put("level", level);
		view.put("distanceScore", level < LEVELS.length ? LEVELS[level] - score : 0);
		// a birthday kept as yyyy-MM-dd goes out as the app reads it
		String birthday = strOf(user.get("birthday"));
		view.put("birthday", birthday.length() == 10 ? birthday + " 00:00:00" : birthday);
		return view;
	}

	/**
	 * The user as others see it: no password. Follows are stored in table Friend as
	 * userId, friendId, status, ftoUName (the note name); isFriend and friend tell the viewer's own.
	 */
	public Map<String, Object> userView(Map<String, Object> user, int viewerId) {
		Map<String, Object> view = self(user);
		view.remove("password");
		Map<String, Object> friend = viewerId == 0 ? null : first("Friend", "userId", viewerId, "friendId", user.get("id"));
		view.put("isFriend", friend == null ? 0 : 1);
		if (friend != null) {
			view.put("friend", row("ftoUName", friend.get("ftoUName"), "status", friend.get("status")));
		}
		return view;
	}

	public List<Map<String, Object>> userViews(List<Map<String, Object>> users, int viewerId) {
		List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> user : users) {
			views.add(userView(user, viewerId));
		}
		return views;
	}

	/**
	 * Stores a system notice (table DynSys, listed by the system messages) for a user. sysType 2 is
	 * about an activity, 3 about a club; reType tells what happened, reId and reName name the object.
	 */
	public Map<String, Object> notice(int toUserId, int sysType, int reType, Object reId, Object reName,
			String content, Map<String, Object> from) {
		return add("DynSys", row("userId", toUserId, "sys_type", sysType, "re_type", reType, "re_id", reId,
				"re_name", reName, "content", content, "createtime", now(), "user_nickName",
				from == null ? "" : from.get("nickname"), "user_avatar", from == null ? "" : from.get("midAvatar"),
				"user_sex", from == null ? 0 : from.get("sex"), "isRead", 0));
	}

	/* ---------------- uploads ---------------- */

	/** Stores image (or video) bytes and gives the URL that serves them back. */
	public synchronized String store(byte[] data) {
		String ext = data.length > 1 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8 ? ".jpg"
				: data.length > 7 && new String(data, 4, 4, ISO).equals("ftyp") ? ".mp4" : ".png";
		String name = "u" + (uploads.size() + 1) + ext;
		uploads.put(name, data);
		return baseUrl + "upload/" + name;
	}

	/** The URL of the image sent in this field (a file part or Base64 text), or null if none. */
	public String image(Req req, String key) {
		byte[] file = req.files.get(key);
		if (file != null) {
			return file.length == 0 ? null : store(file);
		}
		List<String> urls = images(req, key);
		return urls.isEmpty() ? null : urls.get(0);
	}

	/** The URLs of the comma-separated Base64 images of this field; URLs sent back stay as they are. */
	public List<String> images(Req req, String key) {
		List<String> urls = new ArrayList<String>();
		if (req.has(key)) {
			for (String part : req.str(key).split(",")) {
				part = part.trim();
				if (part.startsWith("http")) {
					urls.add(part);
				} else if (!part.isEmpty()) {
					try {
						urls.add(store(Base64.getMimeDecoder().decode(part)));
					} catch (IllegalArgumentException e) {
						throw new Fail(1002);
					}
				}
			}
		}
		return urls;
	}

	/* ---------------- HTTP ---------------- */

	private void serve(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().substring("/go/".length());
			if (path.equals("api")) {
				Req req = new Req();
				parseForm(exchange.getRequestURI().getRawQuery(), req);
				byte[] body = readAll(exchange.getRequestBody());
				String type = exchange.getRequestHeaders().getFirst("Content-Type");
				if (type != null && type.startsWith("multipart/form-data")) {
					parseMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), req);
				} else {
					parseForm(new String(body, UTF8), req);
				}
				send(exchange, 200, "application/json; charset=utf-8", call(req).getBytes(UTF8));
			} else if (path.startsWith("upload/")) {
				byte[] data;
				synchronized (this) {
					data = uploads.get(path.substring("upload/".length()));
				}
				if (data == null) {
					send(exchange, 404, "text/plain", new byte[0]);
				} else {
					send(exchange, 200, path.endsWith(".jpg") ? "image/jpeg" : path.endsWith(".mp4") ? "video/mp4" : "image/png",
							data);
				}
			} else if (path.startsWith("page/") && pages.get(path.substring(5).split("/")[0]) != null) {
				String[] parts = path.substring(5).split("/");
				Object page = pages.get(parts[0]);
				if (page instanceof Command) {
					// the rest of the path is key/value pairs, e.g. invitationId/7/userId/42
					Req req = new Req();
					for (int i = 1; i + 1 < parts.length; i += 2) {
						req.params.put(parts[i], parts[i + 1]);
					}
					synchronized (this) {
						page = ((Command) page).run(req);
					}
				}
				String html = "<html><head><meta charset=\"utf-8\"></head><body>" + page + "</body></html>";
				send(exchange, 200, "text/html; charset=utf-8", html.getBytes(UTF8));
			} else {
				send(exchange, 404, "text/plain", new byte[0]);
			}
		} catch (Fail fail) {
			// a page of a record that is not there
			send(exchange, 404, "text/plain", new byte[0]);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", new byte[0]);
		}
	}

	/** Runs the command of a call and gives the reply the app reads: code, result, content. */
	synchronized String call(Req req) {
		String name = req.str("command");
		Command command = req.has("o") ? commands.get(name + "/" + req.str("o")) : null;
		if (command == null) {
			command = commands.get(name);
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		if (command == null) {
			System.err.println("goserver: unknown command " + name + (req.has("o") ? " o=" + req.str("o") : ""));
			reply.put("code", 1003);
			reply.put("result", false);
			reply.put("content", "未知命令：" + name);
			return gson.toJson(reply);
		}
		try {
			Object content = command.run(req);
			reply.put("code", 0);
			reply.put("result", true);
			reply.put("content", content == null ? "" : content instanceof String ? content : gson.toJson(content));
		} catch (Fail fail) {
			reply.put("code", fail.code);
			reply.put("result", false);
			reply.put("content", fail.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply.put("code", 1003);
			reply.put("result", false);
			reply.put("content", MESSAGES.get(1003));
		}
		return gson.toJson(reply);
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void parseForm(String form, Req req) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				req.params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
	private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

	private static void parseMultipart(byte[] body, String boundary, Req req) {
		byte[] delimiter = ("--" + boundary).getBytes(ISO);
		byte[] headEnd = "\r\n\r\n".getBytes(ISO);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length + 2;
			int next = indexOf(body, delimiter, start);
			int dataStart = indexOf(body, headEnd, start);
			if (next < 0 || dataStart < 0 || dataStart > next) {
				break;
			}
			String head = new String(body, start, dataStart - start, UTF8);
			byte[] data = Arrays.copyOfRange(body, dataStart + 4, Math.max(dataStart + 4, next - 2));
			Matcher name = NAME.matcher(head);
			if (name.find()) {
				if (FILE_NAME.matcher(head).find()) {
					req.files.put(name.group(1), data);
				} else {
					req.params.put(name.group(1), new String(data, UTF8));
				}
			}
			at = next;
		}
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		for (int i = Math.max(0, from); i <= data.length - part.length; i++) {
			int j = 0;
			while (j < part.length && data[i + j] == part[j]) {
				j++;
			}
			if (j == part.length) {
				return i;
			}
		}
		return -1;
	}

	/* ---------------- seed ---------------- */

	/**
	 * Reads the seed: an object of tables (arrays of records) plus "pages" (name to HTML). In its
	 * strings "{base}" stands for the server address and "{day+N}" for the day N days from today.
	 */
	private void loadSeed(File file) throws IOException {
		if (!file.isFile()) {
			throw new IOException("goserver: seed not found: " + file.getAbsolutePath()
					+ " (run from the project folder or set -Dgo.seed)");
		}
		JsonElement seed = new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), UTF8));
		// seeded pictures (the sport icons) point at this blank placeholder
		uploads.put("blank.png", Files.readAllBytes(new File(file.getParentFile(), "blank.png").toPath()));
		for (Map.Entry<String, JsonElement> entry : seed.getAsJsonObject().entrySet()) {
			Object value = plain(entry.getValue());
			if (entry.getKey().equals("pages")) {
				pages.putAll((Map<String, Object>) value);
				continue;
			}
			for (Object record : (List<Object>) value) {
				Map<String, Object> row = (Map<String, Object>) record;
				if (row.containsKey("id")) {
					int id = intOf(row.get("id"));
					table(entry.getKey()).add(row);
					Integer last = lastIds.get(entry.getKey());
					lastIds.put(entry.getKey(), Math.max(id, last == null ? 0 : last));
				} else {
					add(entry.getKey(), row);
				}
			}
		}
	}

	private static final Pattern DAY = Pattern.compile("\\{day\\+(\\d+)\\}");

	private Object plain(JsonElement element) {
		if (element.isJsonObject()) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
				map.put(entry.getKey(), plain(entry.getValue()));
			}
			return map;
		}
		if (element.isJsonArray()) {
			List<Object> list = new ArrayList<Object>();
			for (JsonElement item : element.getAsJsonArray()) {
				list.add(plain(item));
			}
			return list;
		}
		if (element.isJsonNull()) {
			return null;
		}
		JsonPrimitive primitive = element.getAsJsonPrimitive();
		if (primitive.isBoolean()) {
			return primitive.getAsBoolean();
		}
		if (primitive.isNumber()) {
			double number = primitive.getAsDouble();
			return number == Math.rint(number) && Math.abs(number) < Integer.MAX_VALUE ? (Object) (int) number
					: (Object) number;
		}
		String text = primitive.getAsString().replace("{base}", baseUrl);
		Matcher day = DAY.matcher(text);
		StringBuffer out = new StringBuffer();
		while (day.find()) {
			day.appendReplacement(out, day(Integer.parseInt(day.group(1))));
		}
		day.appendTail(out);
		return out.toString();
	}
}
