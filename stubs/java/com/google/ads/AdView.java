package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the legacy AdMob SDK's banner. No ad network can be reached here: every loaded
 * request tells the listener, on the main thread, that no ad was received.
 */
public class AdView extends View implements Ad {
	private AdListener mListener;

	public AdView(Activity activity, AdSize size, String publisherId) {
		super(activity);
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	/**
	 * Ignores the request and always reports NO_FILL, unlike the SDK.
	 */
	public void loadAd(AdRequest request) {
		Log.d("AdMob", "No ad network here: no ad received");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (mListener != null) mListener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.NO_FILL);
			}
		});
	}
}
