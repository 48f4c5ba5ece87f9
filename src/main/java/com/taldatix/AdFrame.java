package com.taldatix;

import android.graphics.drawable.Drawable;

/**
 * One ad frame's content and display settings; delay is the postDelayed time in milliseconds.
 */
public class AdFrame {
	public Drawable drawable = null;
	public Object data = null;
	public String type = null;
	public String storage = null;
	public int delay = 0;
	public int color = 0;
	public int colorBg = 0;
}
