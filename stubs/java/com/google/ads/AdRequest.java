package com.google.ads;

/** Stand-in for the legacy AdMob SDK: a request for an ad, and why one failed. */
public class AdRequest {
	public enum ErrorCode {
		/**
		 * Only NO_FILL; the SDK's enum has more codes.
		 */
		NO_FILL
	}
}
