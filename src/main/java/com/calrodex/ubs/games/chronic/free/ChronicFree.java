/*
 * Runs the game activity and shows a banner in the ad container only after a message turns it on.
 * Messages with arg1 1000 or 2000 reach the handler made in onCreate through ChronicAds, which
 * calls enableAds or disableAds. enableAds shows the container and starts an AdManager, whose
 * config callback clears the container and adds either a Taldatix or an AdMob view. An AdMob
 * failure swaps in the Taldatix view, and disableAds hides and empties the container. Pause and
 * resume go to the GL surface and, once it exists, the AdManager.
 */
package com.calrodex.ubs.games.chronic.free;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.taldatix.AdEventListener;
import com.taldatix.AdManager;
import com.taldatix.AdView;
import com.taldatix.Config;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class ChronicFree extends Cocos2dxActivity implements AdListener {
	static {
		System.loadLibrary("cocos2d");
		System.loadLibrary("cocosdenshion");
		System.loadLibrary("chronic");
	}
	/**
	 * Holds the last Taldatix view added, typed as Object and cast where it is put into the
	 * layout.
	 */
	private Object mAdView = null;
	private AdManager mAdManager = null;
	private ChronicAds mChronicAds = null;
	
	private Cocos2dxGLSurfaceView mGLView;
	
    Context mContext;
    Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        mContext = this;
        mActivity = this;
        
        // The handler binds to the thread running onCreate, so handleMessage and the view changes
        // it triggers run on the UI thread.
        Handler hand = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	Log.d("TALDATIX","GOT AD MSG: "+msg.arg1);
	        	if (msg.arg1 == 1000) enableAds();
	        	if (msg.arg1 == 2000) disableAds();
	        }
        };
        // The singleton keeps the latest handler, so a recreated activity gets the messages.
        mChronicAds = ChronicAds.getInstance(hand);
        
        
        
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        String packageName = super.getApplication().getPackageName();
        super.setPackageName(packageName);
                
        setContentView(R.layout.main);
        mGLView = findViewById(R.id.game_gl_surfaceview);
        
        LinearLayout ad = findViewById(R.id.ad);
        // The container starts hidden, so no ad space shows until an enable message arrives.
        ad.setVisibility(View.INVISIBLE);
       
    }
    
    private void startAds() {
        // Each call makes a new AdManager and listener, replacing the reference that onPause and
        // onResume use.
        mAdManager = new AdManager(mContext);
        mAdManager.addListener(new AdEventListener() {
          public void gotConfig(Config config) {
            Log.d("TALDATIX","config-platform: "+config.platform);
            // Clearing first leaves only one ad view in the container each time gotConfig runs.
            resetAds();
            // platform 0 selects Taldatix, anything else AdMob
            if (config.platform==0) {
              displayTaldatix();
            } else {
              displayAdmob();
            }
          }
        });
        
    }
    
    private void resetAds() {
    	LinearLayout ll = findViewById(R.id.ad);
    	ll.removeAllViews();
    	
    }
    
    private void displayTaldatix() {
    	LinearLayout ll = findViewById(R.id.ad);
    	mAdView = new AdView(mContext, mAdManager);
    	// AdView here is com.taldatix.AdView; the AdMob view class is always written fully
    	// qualified.
    	ll.addView((AdView) mAdView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    	
    }
    
    private void displayAdmob() {
		LinearLayout ll = findViewById(R.id.ad);
    	
    	com.google.ads.AdView admobView = new com.google.ads.AdView(mActivity, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
	    
		AdRequest request = new AdRequest();
        
        ll.addView(admobView);
        admobView.setVisibility(View.VISIBLE);  
        admobView.setAdListener(this);
        admobView.loadAd(request);
        
    }
 
    @Override
    protected void onPause() {
    	super.onPause();
    	mGLView.onPause();
    	// mAdManager stays null until the first enable, so before then only the GL surface is
    	// paused.
    	if (mAdManager!=null) mAdManager.pause();
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	mGLView.onResume();
    	if (mAdManager!=null) mAdManager.resume();
    }

	@Override
	public void onDismissScreen(Ad ad) {	
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
		// When AdMob fails, the Taldatix view takes its place in the container.
		resetAds();
		displayTaldatix();
	}

	@Override
	public void onLeaveApplication(Ad ad) {
	}

	@Override
	public void onPresentScreen(Ad ad) {
	}

	@Override
	public void onReceiveAd(Ad ad) {
	}
	public void enableAds() {
        LinearLayout ad = findViewById(R.id.ad);
        ad.setVisibility(View.VISIBLE);
        startAds();
	}
	public void disableAds() {
        LinearLayout ad = findViewById(R.id.ad);
        ad.setVisibility(View.INVISIBLE);
    	// The AdManager is left running here; only the container is hidden and its views removed.
    	resetAds();

	}

}
