/*
 * Tests the views that a host app places itself: AdLayout inflated as XML would inflate it,
 * HotspotView over an AdView, TrademarkView and AdWebView. Most results are read from drawn
 * pixels, from visibility after touches, or from the AdView's "NOTICE: Requesting" log lines,
 * which serve as a request count. Timed steps use Host.run when the fetch threads need real time,
 * and idleFor when only the main looper's clock matters.
 */
package com.taldatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.taldatix.server.AdServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The controls that other apps place themselves. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
	private AdServer server;

	@After
	public void stopServer() {
		if (server != null) server.stop();
	}

	/**
	 * The view must already be laid out; a zero width or height makes createBitmap throw.
	 */
	private static Bitmap draw(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void adLayoutFromXmlShowsTheServersAds() throws Exception {
		server = Host.startServer("stubs/inventory.json");
		// As the inflater makes each view of a layout XML
		AdLayout layout = (AdLayout) LayoutInflater.from(host).createView("com.taldatix.AdLayout", null, Robolectric.buildAttributeSet().build());
		host.setContentView(layout);
		Host.run(null, 5000);
		assertTrue(((AdView) layout.getChildAt(0)).getChildAt(0) instanceof AdComplexView);
	}

	private static boolean touch(View view, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// Reports whether this touch left the hotspot hidden, which the tests read as a hit.
		return view.getVisibility() == View.INVISIBLE;
	}

	private static int requests() {
		// Counts fetch requests from the AdView's log lines, so a change to that log text would
		// break these counts.
		return (int) ShadowLog.getLogsForTag("AdView").stream().filter(log -> log.msg.startsWith("NOTICE: Requesting")).count();
	}

	@Test
	public void hotspotHitFetchesTheNextAdAndMissesEndInTheFailScreen() throws Exception {
		server = Host.startServer("stubs/inventory.json");
		FrameLayout screen = new FrameLayout(host);
		AdView adView = new AdView(host);
		HotspotView hotspot = new HotspotView(host, adView);
		screen.addView(adView);
		screen.addView(hotspot);
		host.setContentView(screen);
		Host.run(null, 2000);
		int requests = requests();
		assertEquals(View.VISIBLE, hotspot.getVisibility());
		Bitmap shown = draw(hotspot);
		int w = hotspot.getWidth(), h = hotspot.getHeight();
		int[][] corners = {{30, 30}, {w - 30, 30}, {30, h - 30}, {w - 30, h - 30}};
		List<Integer> drawn = new ArrayList<>(), hit = new ArrayList<>();
		for (int i = 0; i < corners.length; i++) {
			// Each sample point lies 30 px in from a corner. A non-transparent pixel there marks
			// the corner that holds the target, and exactly one is expected.
			if (shown.getPixel(corners[i][0], corners[i][1]) != 0) drawn.add(i);
		}
		assertEquals(1, drawn.size());
		// A touch in the centre misses and must not hide the hotspot.
		assertTrue(!touch(hotspot, w / 2, h / 2));
		for (int i = 0; i < corners.length; i++) {
			boolean visible = hotspot.getVisibility() == View.VISIBLE;
			// A corner counts as hit only if the hotspot was visible before the touch and hidden
			// after it. Once it is hidden, later touches cannot add to the list, so only the first
			// hit corner counts.
			if (touch(hotspot, corners[i][0], corners[i][1]) && visible) hit.add(i);
		}
		assertEquals(drawn, hit);
		Host.run(null, 500);
		// A hit is expected to cause exactly one new ad request within 500 ms.
		assertEquals(requests + 1, requests());
		// Advances 240 s of main-looper time without sleeping, so no fetch thread gets real time
		// during this jump.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(240));
		Host.run(null, 500);
		// After that time with no further hit, the hotspot is expected to draw opaque black at
		// this point.
		assertEquals(0xff000000, draw(hotspot).getPixel(w / 2, h / 4));
		requests = requests();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
		// After that, another 200 s must bring no new requests.
		assertEquals(requests, requests());
	}

	@Test
	public void closedScreenLeavesNoTimersRunning() throws Exception {
		server = Host.startServer("stubs/inventory.json");
		FrameLayout screen = new FrameLayout(host);
		AdView adView = new AdView(host);
		screen.addView(adView);
		screen.addView(new HotspotView(host, adView));
		host.setContentView(screen);
		Host.run(null, 5000);
		host.setContentView(new View(host));
		shadowOf(Looper.getMainLooper()).idle();
		// A zero next-task time after idle() means no delayed tasks are left on the main looper
		// once both views are gone.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void trademarkShowsAtTheTopRightAndWhiteWhileFocused() {
		TrademarkView trademark = new TrademarkView(host, null);
		// Without this, requestFocus fails in touch mode and the white state could not be reached.
		trademark.setFocusableInTouchMode(true);
		host.setContentView(trademark);
		shadowOf(Looper.getMainLooper()).idle();
		int right = trademark.getWidth() - 5;
		// Samples 5 px in from the top-right corner for the mark's colour and 5 px in from the
		// top-left for transparency.
		assertEquals(0xff1a237e, draw(trademark).getPixel(right, 5));
		assertEquals(0, draw(trademark).getPixel(5, 5));
		trademark.requestFocus();
		assertEquals(0xffffffff, draw(trademark).getPixel(right, 5));
	}

	@Test
	public void adWebViewIsReadyWhenItsPageHasLoaded() {
		AdWebView webView = new AdWebView(host, null);
		final boolean[] ready = {false};
		Ad ad = new Ad();
		ad.frames = new ArrayList();
		// A frame with every field left at its default.
		ad.frames.add(new AdFrame());
		webView.loadAd(ad, new AdEventListener() {
			public void ready() {
				ready[0] = true;
			}
		});
		// Must come before loadUrl so that Robolectric runs the page-load callbacks for that load.
		shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
		webView.loadUrl("http://localhost/ad.html");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ready[0]);
		webView.clear();
		// clear() is expected to call the WebView's clearView.
		assertTrue(shadowOf(webView).wasClearViewCalled());
	}
}
