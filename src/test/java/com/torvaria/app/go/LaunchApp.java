/*
 * Runs the launcher twice and records the screen each start lands on: show builds LaunchActivity,
 * takes the screen it starts and lets it settle. It then prints the screen's class name and texts
 * and draws its decor view into a PNG under target. NATIVE graphics mode makes Robolectric render
 * real pixels into the bitmap.
 */
package com.torvaria.app.go;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: builds the launcher as Android does, follows it to the screen it opens,
 * prints that screen's texts and writes a PNG of it; then starts again, as a second start.
 */
@RunWith(GoTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void start() throws IOException {
		Activity first = show(1);
		first.finish();
		show(2);
	}

	private Activity show(int start) throws IOException {
		Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Activity screen = Screens.next(launch);
		Screens.settle();
		System.out.println("Start " + start + ": " + screen.getClass().getSimpleName());
		System.out.print(Screens.texts(screen));
		View decor = screen.getWindow().getDecorView();
		// createBitmap rejects a zero width or height, so the decor must already be laid out.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory and the target folder must already exist;
		// PNG is lossless, so the quality of 100 has no effect.
		FileOutputStream out = new FileOutputStream("target/start-" + start + ".png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: target/start-" + start + ".png");
		return screen;
	}
}
