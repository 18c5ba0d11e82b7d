/*
 * Creates and logs in test users by posting the app's own commands to the server named by the
 * go.server system property. Each call builds a form body, reads the whole reply, and either
 * returns it raw through post or checks its result flag through call. login also fills
 * Constants.CACHES.USER, the chat login and the application's stored credentials, so screens
 * opened afterwards behave as if the user had logged in.
 */
package com.torvaria.app.go;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.User;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.app.base.utils.Utils;

import org.json.JSONObject;

/** Users for the tests, made through the server's own commands as the app sends them. */
public final class Accounts {
	public static final String PASSWORD = "123456";
	/**
	 * Seeding from the clock makes numbers from separate runs unlikely to collide.
	 */
	private static int next = (int) (System.nanoTime() % 1000000);

	private Accounts() {
	}

	/** A new phone number, unique in this run. */
	public static synchronized String newTel() {
		// The counter is zero-padded to eight digits. For example, 4321 gives "13900004321", an
		// 11-digit number; callers use its last digits in nicknames.
		return "139" + String.format("%08d", next++);
	}

	/** Registers a new user with this nickname and logs it in as the app does after Login. */
	public static User loggedIn(String nickname) {
		String tel = register(nickname);
		return login(tel);
	}

	/** Registers a new user through SendVerify, RegisterAdvance and Register; returns its phone. */
	public static String register(String nickname) {
		String tel = newTel();
		// SendVerify is needed before RegisterAdvance, which creates the user with the hashed
		// password.
		call("command", "SendVerify", "tel", tel, "type", "0");
		JSONObject user = json(call("command", "RegisterAdvance", "tel", tel, "password", Utils.MD5(PASSWORD)));
		// Register completes the profile using the id returned by RegisterAdvance, with sex "1".
		call("command", "Register", "userId", user.optString("id"), "nickname", nickname, "sex", "1");
		return tel;
	}

	/** Logs in on the server and on the chat stand-in, and caches the user, as LoginActivity does. */
	public static User login(String tel) {
		User user = JsonDecoder.jsonToObject(call("command", "Login", "tel", tel, "password", Utils.MD5(PASSWORD)),
				User.class);
		Constants.CACHES.USER = user;
		EMChatManager.getInstance().login(user.getUsername(), PASSWORD, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			// A chat login error fails with the SDK's message.
			@Override
			public void onError(int code, String message) {
				throw new AssertionError(message);
			}
		});
		GoApplication.getInstance().setUserName(user.getUsername());
		GoApplication.getInstance().setPassword(PASSWORD);
		return user;
	}

	/** Posts one command to the server and returns the reply's content; fails on an error reply. */
	public static String call(String... keyValues) {
		JSONObject reply = json(post(keyValues));
		// A missing result flag counts as false, so any reply without "result": true fails the
		// caller.
		if (!reply.optBoolean("result")) {
			throw new AssertionError("server refused: " + reply);
		}
		// The content is returned as a string; callers parse it as JSON where needed.
		return reply.optString("content");
	}

	/** Posts one command to the server and returns the whole reply. */
	public static String post(String... keyValues) {
		try {
			StringBuilder body = new StringBuilder();
			// Arguments are read as key and value pairs, each value URL-encoded. An odd count
			// overflows the array, and the failure surfaces wrapped in the RuntimeException below.
			for (int i = 0; i < keyValues.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
						.append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
			}
			// "api" is appended directly, so the property must already end with the path
			// separator.
			HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("go.server") + "api")
					.openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads until read returns -1, collecting the whole reply before decoding it as UTF-8.
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static JSONObject json(String text) {
		try {
			return new JSONObject(text);
		} catch (Exception e) {
			// The unparseable text becomes the exception message, so a failing test shows what the
			// server sent.
			throw new RuntimeException(text, e);
		}
	}
}
