/*
 * Draws the reached window's decor view into an ARGB bitmap. NATIVE graphics mode renders real
 * pixels, so the saved PNG shows the screen as it was laid out.
 */
package com.dorvivia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dorvivia.main.LoadActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README), not a test of the suite: starts the stand-in backend, launches the
 * app, runs it until it has left the loading screen, prints the screen it reached and saves that
 * window as target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		AppHost.backend();
		AppHost.launch();
		AppHost.idleUntil(() -> !(AppHost.current() instanceof LoadActivity), 30000);
		// A condition that never holds makes idleUntil run the full second, letting the reached
		// screen finish starting before the capture.
		AppHost.idleUntil(() -> false, 1000);
		Activity activity = AppHost.current();
		View window = activity.getWindow().getDecorView();
		// The decor view has a size only because start() made the activity visible; a zero width
		// or height would make createBitmap throw.
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		File png = new File("target/app-start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// The quality value of 100 has no effect on lossless PNG.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Reached " + activity.getClass().getName() + ", screenshot " + png.getAbsolutePath());
	}
}
