package com.taldatix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

/**
 * A class for making available a hotspot ad area on the view
 */
public class HotspotView extends View {

	// Private class constants
	private static final String TAG = "HotspotView";
	private static final int DEFAULT_HOTSPOT_REFRESH = 60;

	// Private data
	private AdView mParent;
	private Context mContext;
	private Handler mHandler = new Handler();
	/**
	 * In seconds; the default of 60 gives a 60000 ms delay between hotspots.
	 */
	private int mHotspotRefresh = DEFAULT_HOTSPOT_REFRESH;
	private int mHotspotsMissed = 0;
	private int mCorner = 0;

	/**
	 * Default constructor with AdView parent
	 */
	public HotspotView(Context context, AdView parent) {
		super(context);

		// Store parent
		mParent = parent;
		
		// Decide which corner to make the hotspot at
		Random generator = new Random();
		// Picks one corner, 0 to 3, for the lifetime of this view; drawing and touch testing both
		// use it.
		mCorner = generator.nextInt(4);

		// Start up hotspots
		mHandler.postDelayed(doHotspots, 1000);

		// Hide the view by default
		this.setVisibility(View.INVISIBLE);
	}

	/**
	 * Handles measuring the control
	 * @param widthMeasureSpec
	 * @param heightMeasureSpec
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int s_width = MeasureSpec.getSize(widthMeasureSpec);
		int s_height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(s_width, s_height);
		setPadding(0,0,0,0);
	}

	/**
	 * Handles the sequential drawing of the view and its components
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		try {

			// The counter rises each time the hotspot is shown, so after four showings without a
			// touch the failure screen is drawn and the parent's refresh is cancelled.
			if (mHotspotsMissed > 3) {
				doDrawFail(canvas);
                mParent.hotspotTimeout();
			}

			// Decide what the particular view will look like
			doDraw(canvas);

		} catch (Exception e) {
			Log.d(TAG, "ERROR: Unable to draw ad: " + e);
		}
	}

	/**
	 * Actually draws the view
	 * @param canvas A canvas object to draw on
	 */
	private void doDraw(Canvas canvas) {

		Paint pHotspot = new Paint();
		pHotspot.setAntiAlias(true);
		pHotspot.setColor(0x80ff0000);

		// Draw hotspots
		int x=this.getWidth();
		int y=this.getHeight();
		if (mCorner==0) {
			// A radius of 50 centred 50 pixels from each edge makes the circle fill the 100 by 100
			// corner square tested in onTouchEvent.
			canvas.drawCircle(50,50,50,pHotspot);
		}
		if (mCorner==1) {
			canvas.drawCircle(x-50,50,50,pHotspot);
		}
		if (mCorner==2) {
			canvas.drawCircle(50,y-50,50,pHotspot);
		}
		if (mCorner==3) {
			canvas.drawCircle(x-50,y-50,50,pHotspot);
		}

	}
	
	/**
	 * Displays a failure message asking the user to touch the hotspot
	 * @param canvas
	 */
	private void doDrawFail(Canvas canvas) {

		// Decide what the failure message will be
		String failmsg="Please touch the red circle ...";

		// Prepare a paint method for drawing the text
		Paint pText = new Paint();
		pText.setAntiAlias(true);
		pText.setTextSize(14);
		pText.setColor(0xffffffff);
		pText.setTypeface(Typeface.SANS_SERIF);

		// Prepare a background box for the text
		Paint pBackground = new Paint();
		pBackground.setColor(0xff000000);
		canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), pBackground);

		// Draw text
		int x=this.getWidth()/2;
		int y=this.getHeight()/2;
		float w=pText.measureText(failmsg);
		// Half the ascent is added so the text is centred vertically around the middle line.
		canvas.drawText(failmsg, x-w/2, y+(-pText.ascent()/2), pText);
	}
	
	/**
	 * Periodically shows the hotspot and counts it as missed until it is touched
	 */
	private Runnable doHotspots = new Runnable() {
		public void run() {

			// Make hotspot view visible
			setVisibility(View.VISIBLE);
			// Counted as missed as soon as it is shown; a touch resets the count to zero.
			mHotspotsMissed++;
			
			// Schedule next timer to fire
			if (mHotspotRefresh > 0)
				mHandler.postDelayed(doHotspots, mHotspotRefresh*1000);

		}
	};

	/**
	 * Stops the hotspots once the view has left its window
	 */
	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(doHotspots);
		super.onDetachedFromWindow();
	}

	/**
	 * Ignores visibility changes
	 */
	@Override
	protected void onWindowVisibilityChanged(int vis) {
	}

	/**
	 * Handles any touch on the view
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		float x = event.getX();

		float y = event.getY();

		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			// Detect if the user has touched the hotspot
			boolean found=false;
			// Side of the square corner region that counts as a hit, twice the drawn radius.
			int hotspotSize=100;
			int w=this.getWidth();
			int h=this.getHeight();
			if (mCorner==0 && x<hotspotSize && y<hotspotSize)
				found=true;
			if (mCorner==1 && x>w-hotspotSize && y<hotspotSize)
				found=true;
			if (mCorner==2 && x<hotspotSize && y>h-hotspotSize)
				found=true;
			if (mCorner==3 && x>w-hotspotSize && y>h-hotspotSize)
				found=true;

			if (found) {
				// Trigger ad click
				mHotspotsMissed=0;
                // A hit clears the miss count, asks the parent for a new ad and hides the hotspot.
                mParent.hotspotClicked(); 
				this.setVisibility(View.INVISIBLE);
				
				// Set up timer for next hotspot
				if (mHotspotRefresh > 0) {
					// Restarts the interval from the touch so the next hotspot comes a full period
					// later.
					mHandler.removeCallbacks(doHotspots);
					mHandler.postDelayed(doHotspots, mHotspotRefresh*1000);
				}
			}
		}
		// Consumes every touch, including misses, so nothing beneath receives it.
		return true;
	}
}
