package com.taldatix;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A wrapped WebView that handles all the events
 */
public class AdWebView extends WebView {

	// Private class constants
	private static final String TAG = "AdWebView";

	// Private data
	private Context mContext;
	private AdManager mAdManager = null;

	/**
	 * Default constructor that expects a context and AdManager as arguments
	 * @param context
	 * @param adMngr
	 */
	public AdWebView(Context context, AdManager adMngr) {
		super(context);
		mContext = context;
		mAdManager = adMngr;
		// Ad pages need JavaScript, so it is switched on for every instance.
		this.getSettings().setJavaScriptEnabled(true);
	}

	/**
	 * Prepares the view for an ad and fires an event through the listener when a page has finished loading
	 * @param ad
	 * @param listener
	 */
	public void loadAd(Ad ad, final AdEventListener listener) {
		// Reads the first frame, so the ad must have at least one frame or get throws.
		AdFrame frame = (AdFrame) ad.frames.get(0);

		// Replaces any previous client; the listener fires on every finished page load, not just
		// the first.
		setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				listener.ready();
			}
		});
	}

	/**
	 * Clears the current contents of this webview
	 */
	public void clear() {
		clearView();
	}

}
