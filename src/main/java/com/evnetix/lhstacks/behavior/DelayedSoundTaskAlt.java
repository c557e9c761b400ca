package com.evnetix.lhstacks.behavior;

import android.content.Context;

import com.evnetix.lhstacks.engine.music.SoundEffects;

/**
 * Same sound and volume as DelayedSoundTask, posted for right attacks.
 */
class DelayedSoundTaskAlt implements Runnable {
    final PatrolBehavior owner;
    private final Context context;

    DelayedSoundTaskAlt( PatrolBehavior behavior, Context ctx ) {
        this.owner = behavior;
        this.context = ctx;
    }

    @Override
    public void run() {
        SoundEffects.playSoundVolume( this.context, 13, 2.0f );
    }

}
