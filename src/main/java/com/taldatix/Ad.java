package com.taldatix;

import java.util.ArrayList;

public class Ad {
	public String id = null;
	public String type = null;
	public ArrayList frames = null;
	public boolean loop = false;
	/**
	 * Seconds are assumed here, but no shown code reads this value.
	 */
	public int duration = 15;
}
