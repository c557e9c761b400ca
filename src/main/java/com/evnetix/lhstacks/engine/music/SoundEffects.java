package com.evnetix.lhstacks.engine.music;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.SystemClock;
import android.os.Vibrator;

import com.evnetix.lhstacks.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Process-wide sound registry, reference-counted by acquire and release; every play call is a
 * no-op until acquire has run at least once and while no user holds it.
 */
public class SoundEffects {
	private static SoundPool soundPool = null;
	private static boolean initialized = false;
	
	/**
	 * Keys are sound numbers: plain ids as given, block placement at 100+index, dragon growl at
	 * 300+index, glass wipe at 500+index, so each range must stay clear of the others.
	 */
	private static HashMap loadedSoundIds = new HashMap();
	/**
	 * Sound number to the stream id of its last play, used to stop or replace that stream.
	 */
	private static HashMap activeStreams = new HashMap();
	private static HashMap soundResources = new HashMap();
	/**
	 * Sound number to the sample id, volumes and loop count of a play asked for while its sample
	 * was still loading; it starts once the sample has loaded.
	 */
	private static HashMap pendingPlays = new HashMap();

	private static int[] blockPlacementSounds = {
		R.raw.blockplacement1,
		R.raw.blockplacement2,
		R.raw.blockplacement3,
		R.raw.blockplacement4,
		R.raw.blockplacement5,
		R.raw.blockplacement6,
		R.raw.blockplacement7,
		R.raw.blockplacement8,
		R.raw.blockplacement9,
		R.raw.blockplacement10,
		R.raw.blockplacement11,
		R.raw.blockplacement12,
		R.raw.blockplacement13,
		R.raw.blockplacement14,
		R.raw.blockplacement15,
		R.raw.blockplacement16,
		R.raw.blockplacement17,
		R.raw.blockplacement18,
		R.raw.blockplacement19,
		R.raw.blockplacement20,
		R.raw.blockplacement21
	};
	
	private static int[] dragonGrowlSounds = {
		R.raw.dragongrowl1,
		R.raw.dragongrowl2
	};
	
	private static int[] glassWipeSounds = {
		R.raw.glasswipe1,
		R.raw.glasswipe2
	};
	
	/**
	 * Starts at class load, so a block placement inside the first 800 ms of that load advances the
	 * sequence rather than starting at index 0.
	 */
	private static long lastPlayTime = SystemClock.elapsedRealtime();
	private static int blockPlacementIndex = 0;
	
	private static int activeUsers = 0;
	
	public static void release() {
		// Clamped at zero so an unmatched release cannot leave the count negative and keep sounds
		// off after the next acquire.
		activeUsers--;
		
		if(activeUsers < 0)
			activeUsers = 0;
	}
	
	public static void stopSound(int sound) {
		if(initialized && activeStreams.containsKey(sound)) {
			// Looping is cleared before stopping so a looping stream cannot carry on.
			SoundEffects.soundPool.setLoop((Integer)activeStreams.get(sound), 0);
			SoundEffects.soundPool.stop((Integer)activeStreams.get(sound));
			activeStreams.remove(sound);
		}
		pendingPlays.remove(sound);
	}
	
	/**
	 * Plays a sample. SoundPool loads samples asynchronously and refuses to play one still loading,
	 * so such a play is kept and started by onSampleLoaded. Returns the stream id, 0 while waiting.
	 */
	private static int play(int sound, int sampleId, float left, float right, int loop) {
		int streamId = soundPool.play(sampleId, left, right, 1, loop, 1f);
		if(streamId == 0)
			pendingPlays.put(sound, new Object[] {sampleId, left, right, loop});
		return streamId;
	}
	
	/**
	 * Starts the plays that waited for this sample; their streams can then be stopped by sound.
	 */
	static void onSampleLoaded(int sampleId) {
		Object[] keys = pendingPlays.keySet().toArray();
		
		for(int i = 0; i < keys.length; i++) {
			Object[] pending = (Object[])pendingPlays.get(keys[i]);
			if((Integer)pending[0] == sampleId) {
				pendingPlays.remove(keys[i]);
				activeStreams.put(keys[i], soundPool.play(sampleId, (Float)pending[1], (Float)pending[2], 1, (Integer)pending[3], 1f));
			}
		}
	}
	
	/**
	 * Placements less than 800 ms apart climb through the 21 notes and wrap from 20 back to 0; a
	 * longer gap restarts at note 0.
	 */
	private static void playBlockPlacement(Context context) {
		// Check if we should play the next note in the sequence
		if(SystemClock.elapsedRealtime() - lastPlayTime < 800) {
			blockPlacementIndex++;
			
			if(blockPlacementIndex >= blockPlacementSounds.length)
				blockPlacementIndex = 0;
		}
		else {
			blockPlacementIndex = 0;
		}
		
		// Check if the sound needs to be loaded
		if(!loadedSoundIds.containsKey(100 + blockPlacementIndex)) {
			// Loaded lazily; the first play of a note starts once it has loaded.
			loadedSoundIds.put(100 + blockPlacementIndex, soundPool.load(context, blockPlacementSounds[blockPlacementIndex], 1));
		}
		
		play(100 + blockPlacementIndex, (Integer)loadedSoundIds.get(100 + blockPlacementIndex), 1f, 1f, 0);
		lastPlayTime = SystemClock.elapsedRealtime();
	}
	
	private static void playDragonGrowl(Context context) {
		// Picks 0 or 1 uniformly, since Math.random() is below 1.
		int nextSound = (int)Math.floor(Math.random() * dragonGrowlSounds.length);
		
		if(!loadedSoundIds.containsKey(300 + nextSound)) {
			loadedSoundIds.put(300 + nextSound, soundPool.load(context, dragonGrowlSounds[nextSound], 1));
		}
		
		play(300 + nextSound, (Integer)loadedSoundIds.get(300 + nextSound), 0.3f, 0.3f, 0);
	}
	
	private static void playGlassWipe(Context context) {
		if (activeUsers != 0) {
			// Get our next random sound ID
			int nextSound = (int) Math.floor(Math.random() * SoundEffects.glassWipeSounds.length);
	
			// Check if the sound needs to be loaded
			if (!SoundEffects.loadedSoundIds.containsKey(500 + nextSound)) {
				SoundEffects.loadedSoundIds.put(500 + nextSound, SoundEffects.soundPool.load(context, SoundEffects.glassWipeSounds[nextSound], 1));
			}
	
			// Play our sound at random volumes
			play(500 + nextSound, (Integer) SoundEffects.loadedSoundIds.get(500 + nextSound), (float) Math.random() * 0.75f, (float) Math.random() * 0.75f, 0);
		}
	}
	
	/**
	 * Sounds 6, 12 and 25 are sets of variants; any other number must be a key in soundResources
	 * or the unboxing cast throws.
	 */
	public static void playSound(Context context, int sound) {
		if (activeUsers != 0 && initialized) {
			// Handle special case: block placement
			if (sound == 6) {
				playBlockPlacement(context);
			}
			// Handle special case: dragon growl
			else if(sound == 12) {
				playDragonGrowl(context);
			}
			// Handle special case: Glass Wipe
			else if (sound == 25) {
				playGlassWipe(context);
			} else {
				int soundHandle;
	
				// No sound loaded yet, load into memory now
				if (!loadedSoundIds.containsKey(sound)) {
					soundHandle = SoundEffects.soundPool.load(context, (Integer) SoundEffects.soundResources.get(sound), 1);
					SoundEffects.loadedSoundIds.put(sound, soundHandle);
				}
				// Sound already in memory, get handle
				else {
					soundHandle = (Integer) SoundEffects.loadedSoundIds.get(sound);
				}
	
				play(sound, soundHandle, 1f, 1f, 0);
			}
		}
	}
	
	/**
	 * Unlike playSound, allows one stream per sound: a repeat cuts off the previous play.
	 */
	public static void playSoundVolume(Context context, int sound, float volume) {
		if (activeUsers != 0 && initialized) {
			// Handle special case: block placement
			if (sound == 6) {
				playBlockPlacement(context);
			}
			// Handle special case: dragon growl
			else if(sound == 12) {
				playDragonGrowl(context);
			}
			// Handle special case: Glass Wipe
			else if (sound == 25) {
				playGlassWipe(context);
			}
			else {
				// No sound loaded yet, load into memory now
				if (!loadedSoundIds.containsKey(sound)) {
					SoundEffects.loadedSoundIds.put(sound, SoundEffects.soundPool.load(context, (Integer) SoundEffects.soundResources.get(sound), 1));
				}
	
				// Check if there's an already active stream for this sound and destroy it if so
				if (SoundEffects.activeStreams.containsKey(sound)) {
					SoundEffects.soundPool.stop((Integer) SoundEffects.activeStreams.get(sound));
					SoundEffects.activeStreams.remove(sound);
				}
	
				// Play the sound
				SoundEffects.activeStreams.put(sound, play(sound, (Integer) SoundEffects.loadedSoundIds.get(sound), volume, volume, 0));
			}
		}
	}
	
	public static void playSoundAtFullVolume(Context context, int sound) {
		playSoundVolume(context, sound, 1f);
	}
	
	/**
	 * The loop count of -1 repeats until stopSound or stopAllSounds; calling again restarts the
	 * loop rather than layering a second one.
	 */
	public static void playLoopingSound(Context context, int sound, float volume) {
		if(activeUsers != 0 && initialized) {
			// No sound loaded yet, load into memory now
			if(!loadedSoundIds.containsKey(sound)) {
				SoundEffects.loadedSoundIds.put(sound, SoundEffects.soundPool.load(context, (Integer)SoundEffects.soundResources.get(sound), 1));
			}
			
			// Check if there's an already active stream for this sound and destroy it if so
			if(SoundEffects.activeStreams.containsKey(sound)) {
				SoundEffects.soundPool.setLoop((Integer)SoundEffects.activeStreams.get(sound), 0);
				SoundEffects.soundPool.stop((Integer) SoundEffects.activeStreams.get(sound));
				SoundEffects.activeStreams.remove(sound);
			}
	
			// Play the sound
			int streamId = play(sound, (Integer) SoundEffects.loadedSoundIds.get(sound), volume, volume, -1);
			SoundEffects.activeStreams.put(sound, streamId);
		}
	}
	
	public static void stopAllSounds() {
		if(initialized) {
			// Keys are copied first so the loop reads the map by key while iterating a fixed
			// array.
			Object[] keys = activeStreams.keySet().toArray();
			
			for(int i = 0; i < keys.length; i++) {
				SoundEffects.soundPool.stop((Integer)SoundEffects.activeStreams.get(keys[i]));
			}
			
			SoundEffects.activeStreams.clear();
			pendingPlays.clear();
		}
	}
	
	/**
	 * Splits the total time into alternating off/on pulses, each 2% to 14.5% of the remaining
	 * time; e.g. 1000 ms might give 80, 60, 120... until the rest rounds to a 0 ms pulse or runs
	 * out.
	 */
	public static void vibrate(Context context, long ms) {
		if (activeUsers != 0 && initialized) {
			long curMs = ms;
			ArrayList pulses = new ArrayList();
			long pulse = 1;
	
			while (curMs > 0 && pulse > 0) {
				pulse = (long) ((0.02 + Math.random() * 0.125) * curMs);
				pulses.add(pulse);
				curMs -= pulse;
			}
	
			Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			long[] pattern = new long[pulses.size()];
	
			for (int i = 0; i < pulses.size(); i++) {
				pattern[i] = (Long) pulses.get(i);
			}
	
			// The pattern starts with a delay, so even entries are pauses and odd ones vibrations;
			// -1 plays it once.
			vib.vibrate(pattern, -1);
		}
	}
	
	/**
	 * Every call must be paired with release; the pool and the id table are built only once per
	 * process and never torn down.
	 */
	public static void acquire() {
		activeUsers++;
		
		if(!initialized) {
			// At most 13 streams play at once.
			soundPool = new SoundPool(13, AudioManager.STREAM_MUSIC, 0);
			soundPool.setOnLoadCompleteListener(new SampleLoadListener());
			initialized = true;

			soundResources.put(0, R.raw.earthquake);
			soundResources.put(2, R.raw.pausegame);
			soundResources.put(3, R.raw.unpausegame);
			soundResources.put(4, R.raw.invalidplacement);
			soundResources.put(5, R.raw.blockcollision);
			soundResources.put(9, R.raw.coincollect);
			soundResources.put(10, R.raw.coindrop);
			soundResources.put(13, R.raw.firebreathe);
			soundResources.put(14, R.raw.minecart);
			
			soundResources.put(15, R.raw.cobweb);
			soundResources.put(16, R.raw.cobweb2);
			
			soundResources.put(22, R.raw.bombwick);
			soundResources.put(21, R.raw.explosion);
			soundResources.put(28, R.raw.bonebat1);
			soundResources.put(29, R.raw.bonebat2);
			soundResources.put(30, R.raw.bats);
			soundResources.put(31, R.raw.camera);
			soundResources.put(32, R.raw.lh_ahh);
		}
	}
}
