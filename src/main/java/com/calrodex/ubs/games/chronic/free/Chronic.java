/*
 * Runs the game in a Cocos2d-x activity with no ad handling. The static block loads the native
 * libraries once, when the class initialises, and onCreate passes the package name to the base
 * class and inflates the layout holding the GL surface. The pause and resume callbacks forward to
 * that surface.
 */
package com.calrodex.ubs.games.chronic.free;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class Chronic extends Cocos2dxActivity {
	static {
		System.loadLibrary("cocos2d");
		System.loadLibrary("cocosdenshion");
		System.loadLibrary("chronic");
	}
	
	private Cocos2dxGLSurfaceView mGLView;
	
    Context mContext;
    Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        mContext = this;
        mActivity = this;

        // Makes the hardware volume keys change the music stream the game plays on.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        String packageName = super.getApplication().getPackageName();
        super.setPackageName(packageName);
                
        setContentView(R.layout.main);
        mGLView = findViewById(R.id.game_gl_surfaceview);
    
	
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	mGLView.onPause();
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	mGLView.onResume();
    }

}
