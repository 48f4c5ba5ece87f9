package com.taldatix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;

/**
 * A class for drawing the ad trademark
 */
public class TrademarkView extends View {

    // Private class constants
	private static final String TAG = "TrademarkView";
	
    // Private data
    private Context mContext;
    private AdManager mAdManager = null;
    private Handler mHandler = new Handler();
    
    /**
     * Default constructor that accepts a context and AdManager as arguments
     * @param context
     * @param adMngr
     */
	public TrademarkView(Context context, AdManager adMngr) {
	    super(context);
	    mContext = context;
	    mAdManager = adMngr;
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
			// Decide what the particular view will look like
		    doDraw(canvas);
		} catch (Exception e) {
			Log.d(TAG, "ERROR: Unable to draw trademark: " + e);
		}
	}

	/**
	 * Actually draws the trademark view
	 * @param canvas A canvas object to draw on
	 */
	private void doDraw(Canvas canvas) {
		drawTaldatix(canvas);
	}

	/**
	 * Draws 'Taldatix' logo in the top right corner of the view
	 * @param canvas The canvas on which to draw
	 */
	public void drawTaldatix(Canvas canvas) {

		// Read the trademark gif from resources
		Bitmap bm = BitmapFactory.decodeByteArray(
				TaldaTixResources.gif_taldatix_x50,
				0,
				TaldaTixResources.gif_taldatix_x50.length
		);
		BitmapDrawable bd = new BitmapDrawable(bm);

		// Get its dimensions
		int w = bd.getIntrinsicWidth();
		int h = bd.getIntrinsicHeight();

		// When focused, blank out the logo area instead
		if (hasFocus()) {

			// Clear background
			Paint pBackground = new Paint();
			pBackground.setColor(0xffffffff);
			// While focused, the logo rectangle at the top right is painted white instead of
			// showing the logo.
			canvas.drawRect(getWidth()-w, 0, getWidth(), h, pBackground);
			
		} else {

			// Draw the logo
			bd.setBounds(getWidth()-w, 0, getWidth(), h);
			bd.draw(canvas);
		}
	}

}
