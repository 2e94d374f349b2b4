package com.welleno.zhaixiu.master;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.welleno.zhaixiu.master.activity.SplashActivity;

/**
 * The start command (mvn test -Pstart): the server stand-in is up, SplashActivity is launched as a
 * phone launches it, and each screen it opens is opened in turn until one stays 5 s; that screen's
 * visible texts are printed and its picture is written to target/screens/ (drawn by Robolectric's native
 * graphics where the pom turns it on).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		AppTestSupport.fresh();
		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		long quietSince = System.currentTimeMillis();
		long end = quietSince + 60000;
		while ((screen.isFinishing() || System.currentTimeMillis() - quietSince < 5000)
				&& System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent intent = shadowOf(screen).getNextStartedActivity();
			if (intent != null) {
				screen = Robolectric.buildActivity(
						Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
						.setup().get();
				quietSince = System.currentTimeMillis();
			}
		}
		View root = screen.getWindow().getDecorView();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		for (String text : AppTestSupport.visibleTexts(root)) {
			System.out.println("  " + text);
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File png = new File(dir, screen.getClass().getSimpleName() + ".png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: " + png.getPath());
	}
}
