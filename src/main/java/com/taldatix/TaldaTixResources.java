package com.taldatix;

/**
 * Images built into the library.
 */
public class TaldaTixResources {

	/**
	 * The trademark shown by TrademarkView: a GIF 60 by 50 pixels. Placeholder art, one solid
	 * dark blue box, until the real trademark is supplied.
	 */
	public static final byte[] gif_taldatix_x50 = {
		71, 73, 70, 56, 57, 97, 60, 0, 50, 0, -16, 0, 0, 26, 35, 126, 26, 35, 126, 44,
		0, 0, 0, 0, 60, 0, 50, 0, 64, 8, 89, 0, 1, 8, 28, 72, -80, -96, -63, -125,
		8, 19, 42, 92, -56, -80, -95, -61, -121, 16, 35, 74, -100, 72, -79, -94, -59, -117, 24, 51,
		106, -36, -56, -79, -93, -57, -113, 32, 67, -118, 28, 73, -78, -92, -55, -109, 40, 83, -86, 92,
		-55, -78, -91, -53, -105, 48, 99, -54, -100, 73, -77, -90, -51, -101, 56, 115, -22, -36, -55, -77,
		-89, -49, -97, 64, -125, 10, 29, 74, -76, -88, -47, -93, 72, -109, 42, 93, -54, 84, 105, 64,
		0, 59,
	};
}
