package com.taldatix;

import java.util.ArrayList;

public class Ad {
	public String id = null;
	public String type = null;
	public ArrayList frames = null;
	public boolean loop = false;
	/**
	 * Milliseconds, as AdView reads it.
	 */
	public int duration = 15000;
}
