/*
 * Lets code with no activity reference turn ads on or off by posting messages to a handler kept in
 * a static field. An arg1 of 1000 asks to enable ads and 2000 asks to disable them. Nothing is
 * sent until getInstance has stored a handler.
 */
package com.calrodex.ubs.games.chronic.free;

import android.os.Handler;
import android.os.Message;

public class ChronicAds {
	private static ChronicAds instance = null;
	private static Handler handler = null;
	
	private ChronicAds() {
	}
	
	public static synchronized ChronicAds getInstance(Handler hand) {
		
        if (instance == null) {
        	instance = new ChronicAds();
        }
        // Each call stores its handler, so a recreated activity replaces the one before it.
        handler = hand;
        
        return instance;
    }
	
	public static void enableAds() {
		if (handler != null) {
			Message m = Message.obtain();
			m.arg1 = 1000;
			handler.sendMessage(m);
		}
	}
	
	public static void disableAds() {
		if (handler != null) {
			Message m = Message.obtain();
			m.arg1 = 2000;
			handler.sendMessage(m);
		}
	}

}
