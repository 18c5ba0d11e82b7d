/*
 * Checks where the launcher leads and that the main screen's tabs work for a guest and for a
 * logged-in user, building each activity directly and reading what it starts through Robolectric
 * shadows.
 */
package com.torvaria.app.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.torvaria.app.go.common.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.TimeUnit;

/** Job 1: the launcher leads to the intro on a first start, to the main screen afterwards. */
@RunWith(GoTestRunner.class)
public class LaunchTest {

	@Test
	public void firstStartShowsTheIntroThenTheMainScreen() {
		Activity intro = Screens.next(Robolectric.buildActivity(LaunchActivity.class).setup().get());
		assertEquals(IntroduceActivity.class, intro.getClass());
		intro.finish();
		// Clearing the cached user makes the second start and its guide run logged out, which is
		// why the guide ends on the login screen.
		Constants.CACHES.USER = null;
		Activity main = Screens.next(Robolectric.buildActivity(LaunchActivity.class).setup().get());
		assertEquals(MainActivity.class, main.getClass());
		Screens.settle();
		assertTrue(Screens.texts(main).contains("约伴"));

		// the first-start guide, tapped through while logged out, ends on the login screen
		for (int step = 0; step < 2; step++) {
			Screens.tapInPopup(R.id.iv_guid_iknow);
			// Two seconds of main-looper time between taps let the guide's delayed steps run.
			shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		}
		assertEquals(LoginActivity.class, Screens.next(main).getClass());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void everyTabOpensAndTheChatTabAsksForALogin() {
		Constants.CACHES.USER = null;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.settle();
		main.findViewById(R.id.btn_find).performClick();
		Screens.settle();
		main.findViewById(R.id.btn_chat).performClick();
		// getNextStartedActivity takes the login intent off the queue, so it cannot be mistaken
		// for the screen btn_publish starts at the end.
		assertEquals(LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		Accounts.loggedIn("跑者小周");
		int[] tabs = { R.id.btn_find, R.id.btn_chat, R.id.btn_me, R.id.btn_location };
		for (int tab : tabs) {
			main.findViewById(tab).performClick();
			Screens.settle();
		}
		// The loop ends on the location tab, so the me tab is opened again before its nickname is
		// checked.
		main.findViewById(R.id.btn_me).performClick();
		Screens.settle();
		assertTrue(Screens.texts(main).contains("跑者小周"));
		main.findViewById(R.id.btn_publish).performClick();
		assertEquals(appointActivity.class, Screens.next(main).getClass());
	}
}
