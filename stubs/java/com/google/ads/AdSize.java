package com.google.ads;

/** Stand-in for the legacy AdMob SDK: the size of a banner. */
public class AdSize {
	/**
	 * No width or height here, unlike the SDK's 320 by 50 banner.
	 */
	public static final AdSize BANNER = new AdSize();
}
