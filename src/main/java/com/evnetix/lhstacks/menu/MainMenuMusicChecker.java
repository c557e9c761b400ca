package com.evnetix.lhstacks.menu;

import android.os.SystemClock;

import com.evnetix.lhstacks.R;
import com.evnetix.lhstacks.engine.Persistence;
import com.evnetix.lhstacks.engine.ResourceLoader;

/**
 * Plays the world track, or switches to it, if music is on and the service has connected.
 */
class MainMenuMusicChecker implements Runnable {
	final ActivityMenuMain activity;
	
	MainMenuMusicChecker(ActivityMenuMain activity) {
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
		
		// Setting 5: music enabled
		if(Persistence.getBoolean(5) && activity.musicConnection.getService() != null) {
			if(activity.musicConnection.getService().isPlaying()) {
				// Switch to the world track if another track is playing
				if(ResourceLoader.backgroundResId != R.raw.w1bg) {	
					activity.musicConnection.getService().setTrack(R.raw.w1bg);
				}
			}
			// Otherwise start playing
			else
				activity.musicConnection.getService().playTrack(R.raw.w1bg);
		}
	}
}
