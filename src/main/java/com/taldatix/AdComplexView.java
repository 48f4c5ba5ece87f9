/*
 * Draws one Ad frame by frame, filling the view with the frame's background colour and then either
 * stretching the frame's drawable over the whole view or drawing its text centred and shrunk to
 * fit. Each draw posts stepAd after the frame's delay. stepAd moves to the next frame and, at the
 * end of the ad, asks the manager's AdView for the next ad; then it either holds the last frame or
 * loops. A touch-down reports a click to the manager, and hiding the window cancels the pending
 * step.
 */
package com.taldatix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import org.json.JSONObject;

public class AdComplexView extends View {
	private static final String TAG = "AdComplexView";

	private AdManager mAdManager = null;
	private Context mContext = null;
	private Ad mAd = null;
	private int mAdFrame = 0;
	private boolean mDone = false;

	public AdComplexView(Context context, AdManager adManager, Ad ad) {
		super(context);
		mContext = context;
		mAdManager = adManager;
		mAd = ad;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int s_width = MeasureSpec.getSize(widthMeasureSpec);
		int s_height = MeasureSpec.getSize(heightMeasureSpec);

		setMeasuredDimension(s_width, s_height);

		// kill the padding, we want to go edge to edge
		setPadding(0,0,0,0);
	}

	@Override 
	protected void onDraw(Canvas canvas) { 
		super.onDraw(canvas);

		try {
			doDraw(canvas);
		} catch( Exception e ) {
			Log.d(TAG,"ERROR: Unable to draw ad: " + e);
		}
	}

	/**
	 * Any frame type other than "image" or "text" gets only the background.
	 */
	private void doDraw(Canvas canvas) {
		AdFrame f = (AdFrame)mAd.frames.get(mAdFrame);		
		int viewWidth = 0, viewHeight = 0;

		Paint pText = new Paint();
		pText.setAntiAlias(true);
		pText.setColor(f.color);
		pText.setTypeface(Typeface.SANS_SERIF);
		Paint pBackground = new Paint();
		pBackground.setColor(f.colorBg);
		canvas.drawRect(0,0,getWidth(),getHeight(),pBackground);		

		viewWidth = getWidth();
		viewHeight = getHeight();
		
		if(f.type.equals("image")) {
			drawImage(canvas, viewWidth, viewHeight);
		}

		if(f.type.equals("text")) {
			drawText(canvas, viewWidth, viewHeight, pText, pBackground);				
		}

		// Removing before posting keeps at most one step pending, so redraws for other reasons add
		// no extra frame advances.
		mHandler.removeCallbacks(stepAd);
		mHandler.postDelayed(stepAd, f.delay);
	}

	public void drawImage(Canvas canvas, int viewWidth, int viewHeight) {
		AdFrame f = (AdFrame)mAd.frames.get(mAdFrame);

		f.drawable.setBounds(0, 0, viewWidth, viewHeight);
		f.drawable.draw(canvas);
	}

	private static final float INIT_TEXTSIZE_PX = 128;
	public void drawText(Canvas canvas, int viewWidth, int viewHeight, Paint pText, Paint pBackground) {
		AdFrame f = (AdFrame)mAd.frames.get(mAdFrame);
		String text = ((JSONObject)f.data).optString("text");
		if(text != null) {
			// Shrinking starts at 128 px and drops 2 px per pass, first while the text is wider
			// than the view, then while its line height (descent minus ascent) is taller.
			float size = INIT_TEXTSIZE_PX;
			Paint.FontMetrics fm;

			// check text width is too big
			pText.setTextSize(size);
			while(pText.measureText(text) > viewWidth) {					
				pText.setTextSize(size);
				size -= 2;
			}

			// check text height is too big
			while((pText.getFontMetrics().descent-pText.getFontMetrics().ascent) > viewHeight) {					
				pText.setTextSize(size);
				size -= 2;
			}

			// draw the text centered
			float txtWidth = pText.measureText(text);
			fm = pText.getFontMetrics();
			// The baseline sits at the centre minus the mean of ascent and descent; ascent is
			// negative, so ascent -90 and descent 20 in a 200 px view put the baseline at 100 + 35
			// = 135.
			canvas.drawText(text, (viewWidth/2)-(txtWidth/2), (viewHeight/2)-((fm.ascent+fm.descent)/2), pText);
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int vis) {
		// Posting resumes only when doDraw runs again.
		if(vis == View.GONE || vis == View.INVISIBLE) {
			mHandler.removeCallbacks(stepAd);
		}
	}

	private Handler mHandler = new Handler();

	// advances to the next frame; at the last frame asks the ad view for the next ad
	private Runnable stepAd = new Runnable() {
		@Override
		public void run() {
			try {
				if(!mDone && mAd != null && mAd.frames != null) {
					AdView av = mAdManager.getAdView();
					int frames = mAd.frames.size();

					++mAdFrame;

					// Reaching exactly the frame count means the last frame has been shown: with 3
					// frames the index goes from 2 to 3, tryNextAd is asked, and a true result
					// stops all further stepping.
					if( mAdFrame == frames ) {
						if(av.tryNextAd()) {
							mDone = true;
						}
					}
					
					// The index then holds on the last frame, index 2 in that example, when done
					// or not looping, and otherwise wraps to 0.
					if(mAdFrame >= frames) {
						if(mDone || mAd.loop == false) {
							mAdFrame = frames - 1;
						} else {
							mAdFrame = 0;
						}
					}
					postInvalidate();
				}
			} catch( Exception e ) {
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			mAdManager.click(mAd);
		}

		// Returning true consumes every event, so the rest of the gesture keeps arriving here.
		return true;
	}
}
