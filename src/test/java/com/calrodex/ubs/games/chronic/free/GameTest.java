/*
 * Each test drives the free and paid game activities under Robolectric and checks the ad area
 * through its visibility, its child views and the colour drawn near the window's bottom-left
 * corner. Tests that need ads start the local ad server with an inventory file, turn ads on
 * through ChronicAds.enableAds, then let app time pass with Host.run. Host.run advances the main
 * looper and gives the fetch threads real time, so each timed assertion depends on how much app
 * time has gone by before it.
 */
package com.calrodex.ubs.games.chronic.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.taldatix.AdView;
import com.taldatix.Host;
import com.taldatix.server.AdServer;

import java.io.File;
import java.nio.file.Files;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The game, run through its two activities. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * Opaque ARGB colours that the ad strip's corner is expected to show. Each timed check accepts
	 * either colour of a pair, so it does not depend on exactly where in its sequence an ad is
	 * when the screen is drawn.
	 */
	private static final int RED = 0xffb71c1c, YELLOW = 0xfffdd835, TEAL = 0xff00897b, PURPLE = 0xff6a1b9a;
	/**
	 * Set only by the tests that need ads; the others leave it null, which is why stopServer
	 * checks for null.
	 */
	private AdServer server;

	@After
	public void stopServer() {
		// Host.startServer always binds the port named by the manifest's SERVER setting, so a
		// server left running would make the next test's bind fail.
		if (server != null) server.stop();
	}

	private static ViewGroup adArea(ActivityController<?> game) {
		return game.get().findViewById(R.id.ad);
	}

	/** The colour in the ad strip's corner, as the screen shows it after ms of app time. */
	private static int adColour(ActivityController<?> game, long ms) throws Exception {
		// Host.run returns the last frame it drew, or null if the window never got a width, in
		// which case getPixel throws and the test fails.
		Bitmap screen = Host.run(game.get().getWindow().getDecorView(), ms);
		// Samples the pixel two in from the bottom-left corner of the whole window, not of the ad
		// area.
		return screen.getPixel(2, screen.getHeight() - 2);
	}

	@Test
	public void chronicStartsAndPausesItsGlView() {
		ActivityController<Chronic> game = Robolectric.buildActivity(Chronic.class).setup();
		assertTrue(game.get().findViewById(R.id.game_gl_surfaceview) instanceof Cocos2dxGLSurfaceView);
		assertEquals(AudioManager.STREAM_MUSIC, game.get().getVolumeControlStream());
		// Pausing and resuming must not throw, whatever the GL view does in those callbacks.
		game.pause().resume();
	}

	@Test
	public void chronicFreeStartsWithTheAdAreaHidden() {
		ActivityController<ChronicFree> game = Robolectric.buildActivity(ChronicFree.class).setup();
		// Ads are not enabled yet, so the area has to start invisible.
		assertEquals(View.INVISIBLE, adArea(game).getVisibility());
		game.pause().resume();
	}

	@Test
	public void aRecreatedGameGetsTheAdMessages() {
		// recreate() replaces the activity, so game.get() and adArea return the new instance; ads
		// are enabled only afterwards, so the new instance is the one that must react.
		ActivityController<ChronicFree> game = Robolectric.buildActivity(ChronicFree.class).setup().recreate();
		ChronicAds.enableAds();
		// Runs the messages that enabling ads posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, adArea(game).getVisibility());
	}

	@Test
	public void enabledAdsShowTheServersAdsEachForItsDuration() throws Exception {
		server = Host.startServer("stubs/inventory.json");
		ActivityController<ChronicFree> game = Robolectric.buildActivity(ChronicFree.class).setup();
		ChronicAds.enableAds();
		int first = adColour(game, 4000);
		assertEquals(View.VISIBLE, adArea(game).getVisibility());
		assertTrue(adArea(game).getChildAt(0) instanceof AdView);
		assertTrue(first == RED || first == YELLOW);
		// Host.run measures from the current uptime, so this samples at about 16 s in total, after
		// the first ad's duration has ended. The hex string is the failure message.
		int next = adColour(game, 12000);
		assertTrue(Integer.toHexString(next), next == TEAL || next == PURPLE);
	}

	@Test
	public void otherPlatformPutsAdMobFirstAndTaldatixOnItsNoFill() throws Exception {
		// A copy of the inventory in which the "chronic" source reports platform 1, so /config
		// returns a different platform than the shared file does.
		File inventory = File.createTempFile("inventory", ".json");
		JSONObject ads = new JSONObject(new String(Files.readAllBytes(new File("stubs/inventory.json").toPath())));
		ads.getJSONObject("chronic").put("platform", 1);
		Files.write(inventory.toPath(), ads.toString().getBytes());
		server = Host.startServer(inventory.getPath());
		ActivityController<ChronicFree> game = Robolectric.buildActivity(ChronicFree.class).setup();
		ChronicAds.enableAds();
		boolean adMobShown = false;
		// Runs at most 500 rounds of 10 ms, one main-looper task per round, so the test can see
		// the com.google.ads banner before it is replaced. idle() would run every task at once and
		// the banner could come and go unseen. In this build that banner reports NO_FILL on every
		// load.
		for (int i = 0; i < 500 && !(adArea(game).getChildAt(0) instanceof AdView); i++) {
			Thread.sleep(10);
			if (!shadowOf(Looper.getMainLooper()).isIdle()) shadowOf(Looper.getMainLooper()).runOneTask();
			adMobShown |= adArea(game).getChildAt(0) instanceof com.google.ads.AdView;
		}
		assertTrue(adMobShown);
		// A single child shows that the failed banner was removed when the other view took its
		// place.
		assertEquals(1, adArea(game).getChildCount());
		// The sample comes 4 s after the loop, which ends as soon as the com.taldatix AdView is in
		// place.
		assertEquals(RED, adColour(game, 4000));
	}

	@Test
	public void disabledAdsLeaveTheAdAreaHiddenAndEmpty() throws Exception {
		server = Host.startServer("stubs/inventory.json");
		ActivityController<ChronicFree> game = Robolectric.buildActivity(ChronicFree.class).setup();
		ChronicAds.enableAds();
		// Passing a null screen only advances time; nothing is drawn.
		Host.run(null, 2000);
		assertEquals(1, adArea(game).getChildCount());
		ChronicAds.disableAds();
		// 100 ms is expected to be enough for disabling to hide the area and remove its views.
		Host.run(null, 100);
		assertEquals(View.INVISIBLE, adArea(game).getVisibility());
		assertEquals(0, adArea(game).getChildCount());
	}

	@Test
	public void pausedGameFetchesNoAdsUntilResumed() throws Exception {
		server = Host.startServer("stubs/inventory.json");
		ActivityController<ChronicFree> game = Robolectric.buildActivity(ChronicFree.class).setup();
		ChronicAds.enableAds();
		// Lets the ad view be added before the pause, so the cast below finds it.
		shadowOf(Looper.getMainLooper()).idle();
		game.pause();
		Host.run(null, 5000);
		AdView adView = (AdView) adArea(game).getChildAt(0);
		// While paused, 5 s pass and the view still holds no ad.
		assertEquals(0, adView.getChildCount());
		game.resume();
		Host.run(null, 5000);
		// After resuming, one ad view is expected within 5 s.
		assertEquals(1, adView.getChildCount());
	}
}
