package com.evnetix.lhstacks.menu;

import android.os.SystemClock;

/**
 * Starts music once the delayed bind has had time to connect.
 */
class MainMenuMusicStarter implements Runnable {
	final ActivityMenuMain activity;
	
	MainMenuMusicStarter(ActivityMenuMain activity) {
		this.activity = activity;
	}
	
	public void run() {
		long startTime = SystemClock.elapsedRealtime();
		
		// Give up after 3.5 seconds
		while(activity.musicConnection == null) {
			if(SystemClock.elapsedRealtime() - startTime > 3500) {
				return;
			}
		}
		
		// Nothing starts if the service has not connected yet or has disconnected.
		if(activity.musicConnection.getService() != null)
			activity.musicConnection.getService().start();
	}
}
