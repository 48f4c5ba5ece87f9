package com.taldatix;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

/**
 * A view that fetches ads and displays them one after another
 */
public class AdView extends FrameLayout {

	// Private class constants
	private static final String TAG = "AdView";
	private static final int MIN_REFRESH = 5000;
	private static final int MAX_REFRESH = 180000;
	private static final int DEFAULT_REFRESH = 15000;
	private static final int TALDATIX_WIDTH = 20;

	// Private data
	private Context mContext;
	private AdListener mAdListener = null;
	private AdManager mAdManager = null;
	private AdWebView mWebView;
	private AdView mSelf = null;
	private Ad mAd = null;
	private Ad mNextAd = null;
	private Ad mLastAd = null;
	private int mTimer = 0;
	/**
	 * Created during construction, so every runnable below runs on the thread that built the view.
	 */
	private Handler mHandler = new Handler();
	private Integer mRefresh = DEFAULT_REFRESH;
	private Animation mFadeIn;
	private Animation mFadeOut;
	private int mWidth = 0;
	private int mHeight = 0;

	/**
	 * Default constructor that expects a context as argument
	 * @param context
	 */
	public AdView(Context context) {
		super(context);
		this.init(context);
	}

	/**
	 * Default constructor with a context and attrs attributes
	 * @param context
	 * @param attrs
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	/**
	 * Default constructor that expects a context and AdManager as arguments
	 * @param context
	 * @param adMngr
	 */
	public AdView(Context context, AdManager adMngr) {
		super(context);
		mAdManager = adMngr;
		this.init(context);
	}

	/**
	 * Init the view
	 * @param context
	 */
	private void init(Context context) {
		mContext = context;
		mSelf = this;
		// The three-argument constructor assigns mAdManager before calling init, so a supplied
		// manager is kept and a new one is made only for the other constructors.
		if (mAdManager == null) {
			mAdManager = new AdManager(context);
		}
		// Registers this view with the manager before the web view is built, so the manager refers
		// back to this instance.
		mAdManager.setAdView(this);
		mWebView = new AdWebView(mContext, mAdManager);
		mFadeIn = new AlphaAnimation(0.0f, 1.0f);
		mFadeIn.setDuration(3000);
		mFadeOut = new AlphaAnimation(1.0f, 0.0f);
		mFadeOut.setDuration(3000);
	}

	/**
	 * Stops the pending ad refresh after the hotspot has been missed
	 */
	public void hotspotTimeout() {
		// Only the pending refresh is cancelled; the current ad stays on screen and its timer
		// keeps counting.
		mHandler.removeCallbacks(refreshAd);
	}
	
	/**
	 * Release current hotspot ad and go to the next one immediately
	 */
	public void hotspotClicked() {
		// Requests the next ad at once instead of waiting for the scheduled refresh.
		mHandler.post(refreshAd);
	}

	/**
	 * Attach ad listener to the view
	 * @param listener
	 */
	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	/**
	 * Handles visibility changes
	 */
	@Override
	protected void onWindowVisibilityChanged(int vis) {
		// Cancelling while hidden and posting again when shown keeps ads from being fetched for a
		// window nobody sees.
		if (vis == View.GONE || vis == View.INVISIBLE) {
			mHandler.removeCallbacks(refreshAd);
		}
		if (vis == View.VISIBLE) {
			mHandler.post(refreshAd);
		}
	}

	/**
	 * Invoked when the view size changes
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// These sizes are sent with each ad request; until both are non-zero, requestAd keeps
		// retrying every second.
		mWidth = w;
		mHeight = h;
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Stops the display timer once the view has left its window
	 */
	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(timerTick);
		super.onDetachedFromWindow();
	}

	/**
	 * Timer tick that counts how long the current ad has been displayed
	 */
	private Runnable timerTick = new Runnable() {
		public void run() {
			mTimer += 1000;
			// Reposts itself, so mTimer grows by 1000 per second until the tick is removed.
			mHandler.postDelayed(timerTick, 1000);
		}
	};

	/**
	 * Restarts the display timer of the current ad
	 */
	private void startTimer() {
		// Removing first keeps a single tick chain; two chains would make mTimer count twice as
		// fast.
		mHandler.removeCallbacks(timerTick);
		mTimer = 0;
		mHandler.post(timerTick);
	}

	/**
	 * Requests the next ad once the current one has been shown for its duration
	 */
	public boolean tryNextAd() {
		// mTimer and duration are both in milliseconds, so an ad with duration 15000 qualifies
		// after 15 ticks.
		if (mAd != null && (mTimer >= mAd.duration)) {
			mHandler.removeCallbacks(timerTick);
			mTimer = 0;
			mHandler.post(refreshAd);
			return true;
		}
		return false;
	}

	/**
	 * Destroys all the views that currently exist
	 * @param listener
	 */
	private void destroyViews(final AdEventListener listener) {
		// Set an animation so we get a notification to call even listener
		mFadeOut.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				// Old views are removed only after the 3000 ms fade-out ends, so the new ad is
				// added in done() after that.
				removeAllViews();
				listener.done();
			}

			public void onAnimationRepeat(Animation animation) {
				// NOP
			}

			public void onAnimationStart(Animation animation) {
				// NOP
			}
		});

		// Actually start the animation
		this.startAnimation(mFadeOut);
	}

	/**
	 * Fades in the current views
	 */
	private void displayViews() {
		this.startAnimation(mFadeIn);
	}

	/**
	 * Displays an ad that has just been retrieved from TaldaTix
	 */
	private Runnable displayNextAd = new Runnable() {
		public void run() {

			try {
				// An ad with no frames is left queued in mNextAd and the current ad stays
				// displayed.
				if (mNextAd != null && mNextAd.frames != null) {
					// The previous ad is kept in mLastAd before being replaced.
					mLastAd = mAd;
					mAd = mNextAd;
					mNextAd = null;

					Log.d(TAG, "NOTICE: Displaying ad (" + mAd + ") ...");
					final AdComplexView complexView = new AdComplexView(mContext, mAdManager, mAd);
					destroyViews(new AdEventListener() {
						public void done() {
							addView(complexView);
							displayViews();
							startTimer();
						}
					});
				}
			} catch (Exception e) {
				Log.d(TAG, "WARNING: Unable to display ad type: " + mAd.type);
			}
		}
	};

	/**
	 * Requests a new ad directly from TaldaTix
	 */
	private Runnable refreshAd = new Runnable() {
		public void run() {
			requestAd();
		}
	};

	/**
	 * Does the actual request to TaldaTix server
	 */
	private void requestAd() {

		// Get the source ID
		final String sourceId = mAdManager.getSourceId();

		// And make sure we're active
		if (mAdManager.isPaused()) {
			// We're paused. Try again in 1 second
			mHandler.postDelayed(refreshAd, 1000);
		} else if (sourceId == null) {
			// No source ID has been set
			Log.d(TAG, "WARNING: Source ID has not been set.");
		} else if (mWidth == 0 || mHeight == 0) {
			// We don't know the filling size yet. Try again in 1 second
			mHandler.postDelayed(refreshAd, 1000);
		} else {

			Log.d(TAG, "NOTICE: Requesting ad for source ID " + sourceId + " ...");

			mAdManager.fetchAdOnThread(sourceId, mWidth, mHeight, new AdEventListener() {
				public void gotAd(Ad ad) {

					Log.d(TAG, "NOTICE: GOT AN AD.");

					// Remove current ad requester
					mHandler.removeCallbacks(refreshAd);

					// Take action depending on whether we got an ad or not
					if (ad == null) {
						if (mAdListener != null)
							mAdListener.onFailedToReceiveAd(mSelf);
						// Try again in 1 second
						Log.d(TAG, "NOTICE: TRYING AGAIN.");
						mHandler.postDelayed(refreshAd, 1000);
					} else {

						// Store ad in display queue
						mNextAd = ad;

						// Set up refresh
						int refresh = DEFAULT_REFRESH;
						// Durations outside 5000..180000 fall back to 15000; for example 3000
						// gives 15000 and 60000 is kept.
						if (ad.duration >= MIN_REFRESH && ad.duration <= MAX_REFRESH) {
							refresh = ad.duration;
						}
						mRefresh = refresh;

						// Set up the tick that actually displays an ad
						if (mAdListener != null)
							mAdListener.onReceiveAd(mSelf);
						mHandler.post(displayNextAd);

						// Set up refreshing
						mHandler.postDelayed(refreshAd, mRefresh);
					}

				};

			});
		}
	}

}
