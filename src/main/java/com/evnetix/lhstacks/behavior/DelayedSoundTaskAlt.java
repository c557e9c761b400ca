/*
 * Runnable that PatrolBehavior posts 800 ms ahead for a right-side attack; running it plays sound
 * 13 at volume 2.0.
 */
package com.evnetix.lhstacks.behavior;

import android.content.Context;

import com.evnetix.lhstacks.engine.music.SoundEffects;

class DelayedSoundTaskAlt implements Runnable {
    private final Context context;

    DelayedSoundTaskAlt( Context ctx ) {
        this.context = ctx;
    }

    @Override
    public void run() {
        SoundEffects.playSoundVolume( this.context, 13, 2.0f );
    }

}
