/*
 * A FrameLayout that creates its own AdManager and a full-size AdView sharing that manager, from
 * either the code or the XML-inflation constructor. Callers reach the manager through getManager.
 */
package com.taldatix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout {
	private static final String TAG = "AdLayout";
	
	private Context mContext;
	private AdManager mAdManager;
	private AdView mAdView;
	
	
	public AdLayout(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	public AdLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	/**
	 * Both constructors call this; calling it again would create a second manager and add another
	 * AdView.
	 */
	public void init() {
		mAdManager = new AdManager(mContext);
		
		mAdView = new AdView(mContext, mAdManager);
		this.addView(mAdView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		this.bringChildToFront(mAdView);
	}
	
	public AdManager getManager() {
		return mAdManager;
	}
}
