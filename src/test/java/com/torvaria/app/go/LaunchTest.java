package com.torvaria.app.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Job 1: the launcher leads to the intro on a first start, to the main screen afterwards. */
@RunWith(GoTestRunner.class)
public class LaunchTest {

	@Test
	public void firstStartShowsTheIntroThenTheMainScreen() {
		Activity intro = Screens.next(Robolectric.buildActivity(LaunchActivity.class).setup().get());
		assertEquals(IntroduceActivity.class, intro.getClass());
		intro.finish();
		Activity main = Screens.next(Robolectric.buildActivity(LaunchActivity.class).setup().get());
		assertEquals(MainActivity.class, main.getClass());
		Screens.settle();
		assertTrue(Screens.texts(main).contains("约伴"));
	}
}
