/*
 * Starts the service's shared player and turns on looping, doing nothing while that player is
 * null.
 */
package com.evnetix.lhstacks.engine.music;

class MusicLoopStarter implements Runnable {
	final MusicService service;
	
	MusicLoopStarter(MusicService service) {
		this.service = service;
	}
	
	public void run() {
		if(service.player != null) {
			service.player.start();
			service.player.setLooping(true);
		}
	}
}
