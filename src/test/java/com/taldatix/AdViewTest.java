/*
 * Tests the AdView's fetching through its AdListener events, with the local ad server started or
 * left off. Frame stepping is tested directly on an AdComplexView fed a hand-built two-frame ad.
 * Clicking is tested by reading the intent the touch starts and then opening its URL without
 * following the redirect.
 */
package com.taldatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;

import com.taldatix.server.AdServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The AdView's rules: fetching, retrying, stepping frames and clicking. */
@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets a fresh host activity and a
	 * fresh events list.
	 */
	private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Holds "received" and "failed" in the order the listener is called.
	 */
	private final List<String> events = new ArrayList<>();
	private AdServer server;

	@After
	public void stopServer() {
		if (server != null) server.stop();
	}

	private AdView showAdView() {
		AdView adView = new AdView(host);
		adView.setAdListener(new AdListener() {
			public void onReceiveAd(AdView adView) {
				events.add("received");
			}

			public void onFailedToReceiveAd(AdView adView) {
				events.add("failed");
			}

			// The refresh callbacks are not recorded; only the first-ad events count here.
			public void onReceiveRefreshedAd(AdView adView) {
			}

			public void onFailedToReceiveRefreshedAd(AdView adView) {
			}
		});
		host.setContentView(adView);
		return adView;
	}

	@Test
	public void failedFetchIsReportedAndRetriedUntilAnAdComes() throws Exception {
		AdView adView = showAdView();
		// No server is running yet, so every fetch fails. At least two failures within 3 s show
		// that the view retries.
		Host.run(null, 3000);
		assertTrue(events.size() >= 2);
		assertTrue(!events.contains("received"));
		server = Host.startServer("stubs/inventory.json");
		Host.run(null, 5000);
		// Once the server is up, the latest event must be a success and the view must hold the ad.
		assertEquals("received", events.get(events.size() - 1));
		assertTrue(adView.getChildAt(0) instanceof AdComplexView);
	}

	@Test
	public void withoutASourceIdNothingIsRequested() throws Exception {
		// Removes the setting before the AdView and its AdManager are built. With no source id,
		// AdManager skips fetching the config, and the view is expected to request nothing and log
		// the warning.
		shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName()).applicationInfo.metaData.remove("com.taldatix.SOURCE_ID");
		showAdView();
		Host.run(null, 3000);
		assertTrue(events.isEmpty());
		assertEquals("WARNING: Source ID has not been set.", ShadowLog.getLogsForTag("AdView").get(0).msg);
	}

	@Test
	public void nextAdIsFetchedOnceTheAdsDurationIsOver() throws Exception {
		server = Host.startServer("stubs/inventory.json");
		showAdView();
		Host.run(null, 15000);
		// 15 s is expected to cover more than one ad's duration, so at least two ads arrive.
		assertTrue(Collections.frequency(events, "received") >= 2);
	}

	/** Draws an ad of two image frames, one second each, four times a second apart: the frames drawn. */
	private List<Integer> play(boolean loop) {
		final List<Integer> shown = new ArrayList<>();
		Ad ad = new Ad();
		ad.loop = loop;
		ad.frames = new ArrayList();
		for (int i = 0; i < 2; i++) {
			final int index = i;
			AdFrame frame = new AdFrame();
			frame.type = "image";
			frame.delay = 1000;
			frame.drawable = new ColorDrawable() {
				public void draw(Canvas canvas) {
					shown.add(index);
				}
			};
			ad.frames.add(frame);
		}
		AdManager manager = new AdManager(host);
		new AdView(host, manager);
		AdComplexView view = new AdComplexView(host, manager, ad);
		// Gives the view a size; otherwise it would have nothing to draw.
		view.layout(0, 0, 320, 50);
		for (int i = 0; i < 4; i++) {
			view.draw(new Canvas(Bitmap.createBitmap(320, 50, Bitmap.Config.ARGB_8888)));
			// Advances 1 s between draws, which equals each frame's delay, so one step is due
			// before every draw after the first.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		}
		return shown;
	}

	@Test
	public void lastFrameHoldsUnlessTheAdLoops() {
		// Without looping, the second frame stays once reached (0, 1, 1, 1). With looping, the ad
		// wraps back to frame 0 (0, 1, 0, 1).
		assertEquals(Arrays.asList(0, 1, 1, 1), play(false));
		assertEquals(Arrays.asList(0, 1, 0, 1), play(true));
	}

	@Test
	public void touchingAnAdOpensItsClickThrough() throws Exception {
		server = Host.startServer("stubs/inventory.json");
		AdView adView = showAdView();
		Host.run(null, 5000);
		// A single ACTION_DOWN at (10, 10) is expected to be enough to trigger the click.
		adView.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		HttpURLConnection click = (HttpURLConnection) new URL(intent.getDataString()).openConnection();
		// Redirects are turned off so the test sees the server's own 302 and Location, not the
		// target page.
		click.setInstanceFollowRedirects(false);
		assertEquals(302, click.getResponseCode());
		assertEquals("https://www.example.com/chronic", click.getHeaderField("Location"));
	}
}
