package com.taldatix;

/**
 * Configuration object for TaldaTix plugin
 */
public class Config {

	/**
	 * Type of system that the plugin will be running on.
	 */
	public int platform=0;

}
