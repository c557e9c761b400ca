/*
 * Hands bound clients the MusicService instance directly; MusicServiceConnection casts to this
 * type to reach it.
 */
package com.evnetix.lhstacks.engine.music;

import android.os.Binder;

public class MusicBinder extends Binder {
	final MusicService service;
	
	public MusicBinder(MusicService service) {
		this.service = service;
	}
	
	public MusicService getService() {
		return service;
	}
}
