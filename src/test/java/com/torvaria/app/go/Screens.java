/*
 * Drives app screens from tests the way a user would. waitUntil is the centre: it runs the main
 * looper's queued work and polls a condition until it holds or 30 seconds pass, and settle is
 * simply a fixed half-second wait built on it. next builds whichever activity an activity started,
 * and texts gathers the visible text of a screen for substring checks.
 */
package com.torvaria.app.go;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/** Drives screens as a user does: follows started intents and waits for the server's replies. */
public final class Screens {

	private Screens() {
	}

	/** Runs the main looper until done holds, the replies of the server arriving meanwhile. */
	public static void waitUntil(Callable<Boolean> done) {
		// The limit is wall-clock time, so a condition that never holds fails after about 30
		// seconds instead of hanging the test.
		long end = System.currentTimeMillis() + 30000;
		try {
			while (true) {
				// Idling first runs every task queued on the main looper, such as replies posted
				// back from background work, before done is checked.
				shadowOf(Looper.getMainLooper()).idle();
				if (done.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting for the app");
				}
				// The 20 ms sleep lets background threads advance between polls.
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			// Assertion failures, from the timeout or from checks inside done, keep their type;
			// other exceptions from done are wrapped in a RuntimeException.
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Lets pending replies arrive for a short while. */
	public static void settle() {
		// The end time is fixed before polling starts, so settle always lasts about 500 ms, idling
		// the looper every 20 ms.
		long end = System.currentTimeMillis() + 500;
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		});
	}

	/** Builds the activity that the given one started last, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		// getNextStartedActivity consumes the intent, so each started activity is built only once;
		// a second call for the same start finds nothing and fails.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
		}
		try {
			// The activity is built with the started intent, so its extras (such as file_path in
			// the video test) are there; setup runs it through create, start and resume.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Taps the view with the given id in the popup window that holds it. */
	public static void tapInPopup(int id) {
		View found = null;
		// Every window root is searched, and the last one holding the id wins; if none holds it,
		// found stays null and performClick throws a NullPointerException.
		for (String window : WindowManagerGlobal.getInstance().getViewRootNames()) {
			View view = WindowManagerGlobal.getInstance().getRootView(window).findViewById(id);
			found = view != null ? view : found;
		}
		found.performClick();
	}

	/** The visible texts of a screen, one a line. */
	public static String texts(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// Only the view's own visibility is checked, but returning here skips its whole subtree,
		// so hidden parents hide their children's texts too.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped; each text is followed by a newline, so callers' contains checks
		// match a substring of any line.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
