/*
 * Runs the chosen activity once under Robolectric and prints what its ad area holds at each stage.
 * For ChronicFree it goes through 10 s of ads, a 3 s pause, 12 s more after resuming, a
 * screenshot, and then ads off.
 */
package com.calrodex.ubs.games.chronic.free;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.taldatix.Host;
import com.taldatix.server.AdServer;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game on Robolectric, its Android host here:
 * mvn -q test -Dtest=Start -Dactivity=ChronicFree (or Chronic; -Dinventory=FILE for other ads).
 * For ChronicFree it also plays the game's native side: it turns ads on, lets them run, saves the
 * screen to target/ChronicFree.png and turns them off.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// Sends Android log output to the console so the run can be followed.
		ShadowLog.stream = System.out;
		String name = System.getProperty("activity", "ChronicFree");
		// Looks the activity up by its simple name in this package, so an unknown name throws
		// ClassNotFoundException.
		ActivityController<? extends Activity> game = Robolectric.buildActivity(
				(Class<? extends Activity>) Class.forName(Start.class.getPackage().getName() + "." + name)).setup();
		View screen = game.get().getWindow().getDecorView();
		System.out.println(name + " started, GL view: " + game.get().findViewById(R.id.game_gl_surfaceview).getClass().getName());
		ViewGroup ad = game.get().findViewById(R.id.ad);
		print(ad);
		if (game.get() instanceof ChronicFree) {
			AdServer server = Host.startServer(System.getProperty("inventory", "stubs/inventory.json"));
			ChronicAds.enableAds();
			// The order here is 10 s with ads, 3 s paused and 12 s resumed. The screenshot is the
			// last frame drawn during the final 12 s.
			Host.run(screen, 10000);
			print(ad);
			game.pause();
			Host.run(screen, 3000);
			game.resume();
			Bitmap shot = Host.run(screen, 12000);
			// The target directory must already exist, as it does under Maven.
			try (OutputStream out = new FileOutputStream("target/ChronicFree.png")) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screen saved to target/ChronicFree.png");
			ChronicAds.disableAds();
			Host.run(screen, 100);
			print(ad);
			// Frees the server's port.
			server.stop();
		}
		// Both activities end with a pause and resume, to check that these callbacks do not throw.
		game.pause().resume();
		System.out.println(name + " paused and resumed");
	}

	private static void print(ViewGroup ad) {
		StringBuilder views = new StringBuilder();
		for (int i = 0; i < ad.getChildCount(); i++) {
			views.append(' ').append(ad.getChildAt(i).getClass().getName());
		}
		// Prints "hidden" for INVISIBLE and GONE alike, and " nothing" when the area has no
		// children.
		System.out.println("ad area: " + (ad.getVisibility() == View.VISIBLE ? "visible," : "hidden,") + " holds" + (views.length() == 0 ? " nothing" : views));
	}
}
