package com.evnetix.lhstacks.engine.music;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.evnetix.lhstacks.engine.ResourceLoader;

/**
 * Bound service playing one looping music track from the raw resources. The track is
 * ResourceLoader.backgroundResId; the player is released when the last client unbinds.
 */
public class MusicService extends Service {
	MediaPlayer player = null;
	private final MusicBinder binder = new MusicBinder(this);
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		releasePlayer();
		super.onDestroy();
	}

	/**
	 * Starts the current track; it begins, and loops, once the main thread runs the loop starter.
	 */
	public void start() {
		if (player == null) {
			player = MediaPlayer.create(this, ResourceLoader.backgroundResId);
			player.setOnErrorListener(new MusicErrorListener(this));
		}
		// Playback begins when the main thread runs the posted runnable, so isPlaying can still be
		// false right after start().
		handler.post(new MusicLoopStarter(this));
	}

	public void pause() {
		if (player != null && player.isPlaying())
			player.pause();
	}

	public void resume() {
		if (player != null && !player.isPlaying())
			player.start();
	}

	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	/**
	 * Makes resId the current track. A track already loaded is replaced, and the new one plays if
	 * the old one was playing.
	 */
	public void setTrack(int resId) {
		ResourceLoader.backgroundResId = resId;

		// With no player loaded only the id changes; the next start() plays the new track.
		if (player != null) {
			// Read before the release, since a released player can no longer report it.
			boolean wasPlaying = player.isPlaying();
			releasePlayer();

			if (wasPlaying)
				start();
		}
	}

	/**
	 * Plays resId, switching to it unless it is already the current track.
	 */
	public void playTrack(int resId) {
		// The player is kept only when it already holds resId; otherwise start() builds a new one.
		if (resId != ResourceLoader.backgroundResId || player == null) {
			releasePlayer();
			ResourceLoader.backgroundResId = resId;
		}
		start();
	}

	private void releasePlayer() {
		if (player != null) {
			player.release();
			// Nulled so every other method sees no player instead of a released one.
			player = null;
		}
	}
}
