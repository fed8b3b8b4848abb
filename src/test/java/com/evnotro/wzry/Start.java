/*
 * Drives the launch path in order: the splash, then the guide, then the tabbed main screen,
 * waiting at each step for the next activity to start. Once the main screen shows more than ten
 * texts and one more second of looper time has passed, its decor view is drawn into a bitmap.
 */
package com.evnotro.wzry;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): launches the app from its launcher activity with the server
 * stand-in running, prints the main screen's visible texts and writes target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

	@Test
	public void start() throws Exception {
		SplashActivity splash = open(SplashActivity.class, new Intent());
		// Advancing the main looper's clock by four seconds lets the splash start GuideActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		GuideActivity guide = next(splash, GuideActivity.class);
		guide.findViewById(R.id.tvJump).performClick();
		TabMainActivity main = next(guide, TabMainActivity.class);
		final View root = main.getWindow().getDecorView();
		waitFor(() -> texts(root).size() > 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		System.out.println("Visible texts: " + texts(root));
		// The bitmap takes the laid-out decor view's size. NATIVE graphics mode makes draw()
		// produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must exist; try-with-resources closes the stream even if compress
		// fails.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}
}
