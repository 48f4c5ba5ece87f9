package com.taldatix;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Talks to the TaldaTix ad server for one app: fetches the app's config and its ads, and opens
 * their click-throughs. The server's address and the app's source id come from the meta-data
 * com.taldatix.SERVER and com.taldatix.SOURCE_ID in the app's manifest. Results are handed to
 * the listeners on the main thread.
 */
public class AdManager {

	// Private class constants
	private static final String TAG = "AdManager";
	/**
	 * Milliseconds, applied separately to connecting and to each read, so one request can wait
	 * longer than ten seconds in all.
	 */
	private static final int TIMEOUT = 10000;

	// Private data
	private Context mContext;
	/**
	 * Bound to the main looper, so what the fetch threads post runs the listeners on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Iterated on the main thread, so add listeners there. One added on the main thread right
	 * after construction still gets the config, since the post can only run once the main thread
	 * is free.
	 */
	private ArrayList<AdEventListener> mListeners = new ArrayList<AdEventListener>();
	private AdView mAdView = null;
	private boolean mPaused = false;
	private String mServer = null;
	private String mSourceId = null;

	/**
	 * Reads the settings and fetches the app's config; listeners get it through gotConfig
	 * @param context
	 */
	public AdManager(Context context) {
		mContext = context;
		try {
			// metaData is null when the manifest has no meta-data at all; the NullPointerException
			// lands in the catch and both settings stay null. A missing key just gives null.
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			mServer = meta.getString("com.taldatix.SERVER");
			mSourceId = meta.getString("com.taldatix.SOURCE_ID");
		} catch (Exception e) {
			Log.d(TAG, "WARNING: No TaldaTix settings in the manifest: " + e);
		}
		// Without a source id no config is fetched, so gotConfig never fires.
		if (mSourceId != null) {
			new Thread() {
				public void run() {
					fetchConfig();
				}
			}.start();
		}
	}

	public void addListener(AdEventListener listener) {
		mListeners.add(listener);
	}

	public void pause() {
		Log.d(TAG, "NOTICE: Paused");
		mPaused = true;
	}

	public void resume() {
		Log.d(TAG, "NOTICE: Resumed");
		mPaused = false;
	}

	public boolean isPaused() {
		return mPaused;
	}

	public void setAdView(AdView adView) {
		mAdView = adView;
	}

	public AdView getAdView() {
		return mAdView;
	}

	public String getSourceId() {
		return mSourceId;
	}

	private void fetchConfig() {
		try {
			// Uri.encode keeps an id containing & or = from splitting the query.
			JSONObject json = new JSONObject(new String(get("/config?source=" + Uri.encode(mSourceId)), "UTF-8"));
			final Config config = new Config();
			// A missing or non-integer platform throws; the failure is only logged and listeners
			// hear nothing.
			config.platform = json.getInt("platform");
			mHandler.post(new Runnable() {
				public void run() {
					for (AdEventListener listener : mListeners) {
						listener.gotConfig(config);
					}
				}
			});
		} catch (Exception e) {
			Log.d(TAG, "WARNING: Unable to fetch config: " + e);
		}
	}

	/**
	 * Fetches an ad for the source and view size on a background thread; the listener gets it,
	 * or null when there is none, through gotAd
	 */
	public void fetchAdOnThread(final String sourceId, final int width, final int height, final AdEventListener listener) {
		new Thread() {
			public void run() {
				// Stays null on any failure, so gotAd is called exactly once either way.
				Ad ad = null;
				try {
					String path = "/ad?source=" + Uri.encode(sourceId) + "&width=" + width + "&height=" + height;
					ad = parseAd(new JSONObject(new String(get(path), "UTF-8")));
				} catch (Exception e) {
					Log.d(TAG, "WARNING: Unable to fetch ad: " + e);
				}
				final Ad result = ad;
				mHandler.post(new Runnable() {
					public void run() {
						listener.gotAd(result);
					}
				});
			}
		}.start();
	}

	/**
	 * Runs on a fetch thread and downloads each frame's image in turn. id and frames are required;
	 * absent optional fields keep the Ad and AdFrame defaults. One bad colour string or image
	 * fails the whole ad.
	 */
	private Ad parseAd(JSONObject json) throws Exception {
		Ad ad = new Ad();
		ad.id = json.getString("id");
		ad.type = json.optString("type", null);
		ad.loop = json.optBoolean("loop", ad.loop);
		ad.duration = json.optInt("duration", ad.duration);
		ad.frames = new ArrayList();
		JSONArray frames = json.getJSONArray("frames");
		for (int i = 0; i < frames.length(); i++) {
			JSONObject f = frames.getJSONObject(i);
			AdFrame frame = new AdFrame();
			frame.type = f.getString("type");
			frame.data = f.optJSONObject("data");
			frame.storage = f.optString("storage", null);
			frame.delay = f.optInt("delay", frame.delay);
			if (f.has("color")) frame.color = Color.parseColor(f.getString("color"));
			if (f.has("colorBg")) frame.colorBg = Color.parseColor(f.getString("colorBg"));
			if (f.has("image")) {
				byte[] image = get("/images/" + Uri.encode(f.getString("image")));
				// decodeByteArray gives null, not an exception, for bytes that are no image; the
				// IOException below turns that into a failed ad.
				Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
				if (bitmap == null) throw new IOException("Not an image: " + f.getString("image"));
				frame.drawable = new BitmapDrawable(mContext.getResources(), bitmap);
			}
			ad.frames.add(frame);
		}
		return ad;
	}

	private byte[] get(String path) throws IOException {
		// Paths start with a slash and are appended to mServer as they are.
		HttpURLConnection conn = (HttpURLConnection) new URL(mServer + path).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			// Throws IOException for an error status, so a 404 ends the fetch as a failure.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Opens the ad's click-through in the browser; the server counts it and redirects
	 * @param ad
	 */
	public void click(Ad ad) {
		Uri uri = Uri.parse(mServer + "/click?source=" + Uri.encode(mSourceId) + "&ad=" + Uri.encode(ad.id));
		Log.d(TAG, "NOTICE: Opening " + uri);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// The context may not be an activity, and starting an activity from such a context without
		// this flag throws.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
