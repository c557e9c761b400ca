package com.evnetix.lhstacks.engine.music;

import android.media.SoundPool;

/**
 * Starts the sound effects that were asked for while their sample was still loading.
 */
class SampleLoadListener implements SoundPool.OnLoadCompleteListener {

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		// Status 0 is a successful load.
		if(status == 0) {
			// Failed loads are not passed on; SoundEffects hears only of samples that loaded.
			SoundEffects.onSampleLoaded(sampleId);
		}
	}
}
