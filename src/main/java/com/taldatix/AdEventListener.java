package com.taldatix;

/**
 * Empty callback hooks; a subclass overrides only the events it needs.
 */
public class AdEventListener {
	public void ready() {
	}

	public void done() {
	}

	public void gotConfig(Config cfg) {
	}

	public void gotAd(Ad ad) {
	}
}
