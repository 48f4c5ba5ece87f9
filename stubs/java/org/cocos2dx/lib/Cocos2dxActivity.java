package org.cocos2dx.lib;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the cocos2d-x engine's activity. No engine runs here: it keeps the package name
 * that the game hands to the engine.
 */
public class Cocos2dxActivity extends Activity {
	private static String packageName;

	protected void setPackageName(String packageName) {
		Cocos2dxActivity.packageName = packageName;
		Log.d("Cocos2dxActivity", "engine package: " + packageName);
	}
}
