/*
 * Binds MusicService through the application with a MusicServiceConnection and lets the main
 * looper deliver the connection. It then drives the service from the test, checking the shadow
 * player's source, looping and playing state after each call.
 */
package com.evnetix.lhstacks.engine.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evnetix.lhstacks.AppStart;
import com.evnetix.lhstacks.R;
import com.evnetix.lhstacks.engine.ResourceLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// X3: the music service, bound as the screens bind it, plays, loops, switches tracks, pauses and
// resumes, and stops when unbound.
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
	@Test
	public void boundServicePlaysLoopsSwitchesPausesAndResumes() {
		AppStart.bindMusic();
		Application app = RuntimeEnvironment.getApplication();
		MusicServiceConnection connection = new MusicServiceConnection();
		app.bindService(new Intent(app, MusicService.class), connection, Context.BIND_AUTO_CREATE);
		// Idling the main looper completes the binding, so getService returns the running service.
		shadowOf(Looper.getMainLooper()).idle();
		MusicService service = connection.getService();

		ResourceLoader.backgroundResId = R.raw.w1bg;
		service.start();
		// start alone does not play; the player starts only once the main looper runs, so each
		// track change here is followed by idle().
		assertFalse(service.isPlaying());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(service.isPlaying() && service.player.isLooping());
		assertEquals(R.raw.w1bg, shadowOf(service.player).getSourceResId());

		// The level's track, then back to the world track while playing, as the menu does.
		service.playTrack(R.raw.w5bg);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.raw.w5bg, shadowOf(service.player).getSourceResId());
		service.pause();
		assertFalse(service.isPlaying());
		service.resume();
		assertTrue(service.isPlaying());
		// setTrack also records the track in ResourceLoader.backgroundResId and keeps playing.
		service.setTrack(R.raw.w1bg);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.raw.w1bg, ResourceLoader.backgroundResId);
		assertEquals(R.raw.w1bg, shadowOf(service.player).getSourceResId());
		assertTrue(service.isPlaying());

		app.unbindService(connection);
		// onDestroy is called directly after unbinding, and it leaves the player field null.
		service.onDestroy();
		assertNull(service.player);
	}
}
