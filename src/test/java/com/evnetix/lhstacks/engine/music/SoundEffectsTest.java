/*
 * Drives the static holder count of SoundEffects with acquire and release. It reads what the
 * static SoundPool played through Robolectric's shadow and what the vibrator got through the
 * shadow vibrator. The numbers passed to the play calls are tied to raw sounds only by the
 * assertions.
 */
package com.evnetix.lhstacks.engine.music;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;

import com.evnetix.lhstacks.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

// X2: sound effects and vibration play only while a screen holds them. That a sound follows its
// switch is checked by MenuTest's options test.
@RunWith(RobolectricTestRunner.class)
public class SoundEffectsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Read by reflection each time, since the pool is a private static field.
	 */
	private ShadowSoundPool pool() {
		return shadowOf((SoundPool)ReflectionHelpers.getStaticField(SoundEffects.class, "soundPool"));
	}

	@Test
	public void playsAndVibratesOnlyWhileAcquired() {
		ShadowVibrator vibrator = shadowOf((Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE));
		SoundEffects.acquire();
		SoundEffects.playSoundAtFullVolume(context, 9);
		assertTrue(pool().wasResourcePlayed(R.raw.coincollect));
		SoundEffects.vibrate(context, 1000);
		long[] pattern = vibrator.getPattern();
		assertNotNull(pattern);

		// Once released, neither play call sounds and vibrate sets no new pattern: the same array
		// object is still the shadow's last.
		SoundEffects.release();
		SoundEffects.playSoundAtFullVolume(context, 10);
		SoundEffects.playSound(context, 4);
		SoundEffects.vibrate(context, 1000);
		assertFalse(pool().wasResourcePlayed(R.raw.coindrop));
		assertFalse(pool().wasResourcePlayed(R.raw.invalidplacement));
		assertSame(pattern, vibrator.getPattern());
	}

	@Test
	public void unmatchedReleasesDoNotSilenceLaterHolders() {
		// Two releases with no holder come first; they leave nothing that mutes the two later
		// holders, so the sound plays.
		SoundEffects.release();
		SoundEffects.release();
		SoundEffects.acquire();
		SoundEffects.acquire();
		SoundEffects.playSound(context, 21);
		SoundEffects.release();
		SoundEffects.release();
		assertTrue(pool().wasResourcePlayed(R.raw.explosion));
	}

	@Test
	public void quickPlacementsClimbTheNotesAndAPauseRestartsThem() {
		// The host's clock starts afresh with each test; a placement in an earlier test is long past.
		ReflectionHelpers.setStaticField(SoundEffects.class, "lastPlayTime", 0L);
		SoundEffects.acquire();
		// A second of clock passes so the first placement comes after a pause.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Two placements in quick succession climb from the first note to the second.
		SoundEffects.playSoundAtFullVolume(context, 6);
		SoundEffects.playSoundAtFullVolume(context, 6);
		assertTrue(pool().wasResourcePlayed(R.raw.blockplacement1));
		assertTrue(pool().wasResourcePlayed(R.raw.blockplacement2));

		pool().clearPlayed();
		// After another second's pause the note starts again from the first, not the third.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		SoundEffects.playSoundAtFullVolume(context, 6);
		SoundEffects.release();
		assertTrue(pool().wasResourcePlayed(R.raw.blockplacement1));
		assertFalse(pool().wasResourcePlayed(R.raw.blockplacement3));
	}
}
