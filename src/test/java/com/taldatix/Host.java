package com.taldatix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.taldatix.server.AdServer;

import java.io.File;
import java.time.Duration;

import org.robolectric.RuntimeEnvironment;

/** The host's part for the tests and the start: the ad server stand-in, time on the main looper, a screen. */
public class Host {

	/** Starts the ad server stand-in on the port that the app's com.taldatix.SERVER setting names. */
	public static AdServer startServer(String inventory) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String server = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("com.taldatix.SERVER");
		// The SERVER URL needs an explicit port: getPort gives -1 without one, and the socket
		// address then throws.
		return new AdServer(Uri.parse(server).getPort(), new File(inventory));
	}

	/**
	 * Runs ms of app time on the main looper, giving the fetch threads real time to answer. A screen,
	 * if given, is drawn as a display would: whenever something in it was invalidated.
	 */
	public static Bitmap run(View screen, long ms) throws InterruptedException {
		Bitmap frame = null;
		// The loop ends on SystemClock, which idleFor advances, so ms is app time: each step is
		// 100 ms of it for 20 ms of real sleep, so 5000 ms takes at least one real second.
		for (long end = SystemClock.uptimeMillis() + ms; SystemClock.uptimeMillis() < end;) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (screen != null && screen.getWidth() > 0) {
				if (frame == null) frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
				// Drawing only when dirty keeps the last drawn frame; null comes back if the
				// screen never got a width.
				if (screen.isDirty()) screen.draw(new Canvas(frame));
			}
		}
		return frame;
	}
}
