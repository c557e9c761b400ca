/*
 * Keeps the MusicService handed over by a bind so activities can call it directly; getService
 * returns null until the connection arrives and again after it drops.
 */
package com.evnetix.lhstacks.engine.music;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class MusicServiceConnection implements ServiceConnection {
	private MusicService service;
	
	public MusicService getService() {
		return service;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder iservice) {
		// Assumes the binder is a MusicBinder, so this works only for a bind within this process.
		service = ((MusicBinder) iservice).getService();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		service = null;
	}

}
