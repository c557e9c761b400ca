/*
 * Handles media player errors by reporting every error as handled, so the player does not go on to
 * call its completion listener.
 */
package com.evnetix.lhstacks.engine.music;

import android.media.MediaPlayer;

class MusicErrorListener implements MediaPlayer.OnErrorListener {
	final MusicService service;
	
	MusicErrorListener(MusicService service) {
		this.service = service;
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return true;
	}
}
