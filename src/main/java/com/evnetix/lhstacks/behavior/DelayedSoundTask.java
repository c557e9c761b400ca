package com.evnetix.lhstacks.behavior;

import android.content.Context;

import com.evnetix.lhstacks.engine.music.SoundEffects;

/**
 * Plays attack sound 13 at volume 2.0 for a left attack.
 */
class DelayedSoundTask implements Runnable {
    private final Context context;

    DelayedSoundTask( Context ctx ) {
        this.context = ctx;
    }

    @Override
    public void run() {
        SoundEffects.playSoundVolume( this.context, 13, 2.0f );
    }
}
