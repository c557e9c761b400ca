package com.evnetix.lhstacks.engine.gl;

import android.os.SystemClock;

import com.evnetix.lhstacks.engine.Persistence;
import com.evnetix.lhstacks.engine.gl.layer.Layer;
import com.evnetix.lhstacks.engine.gl.layer.LayerAction;
import com.evnetix.lhstacks.engine.music.SoundEffects;

/**
 * Plays a sound once, a while after its layer is first drawn: here the new best distance's, a
 * second after its label. The dimmed label beneath is not used.
 */
class DelayedSoundAction extends LayerAction {
    final GameLoopThread loop;
    private final long delayMs;
    private final int sound;
    private long startTime = -1;
    private boolean played = false;

    DelayedSoundAction(GameLoopThread loop, Layer label) {
        // Always a one-second delay and sound 9, whatever label is passed.
        this(loop, 1000, 9);
    }

    DelayedSoundAction(GameLoopThread loop, long delayMs, int sound) {
        this.loop = loop;
        this.delayMs = delayMs;
        this.sound = sound;
    }

    @Override
    public void apply(Layer layer) {
        // The first call only starts the clock, so the sound plays on a later draw, never on the
        // first.
        if (startTime == -1) {
            startTime = SystemClock.elapsedRealtime();
        } else if (!played && SystemClock.elapsedRealtime() - startTime > delayMs) {
            played = true;
            // Selector 4 is the sound effects switch. When it is off the sound is still marked
            // played, so it never plays later.
            if (Persistence.getBoolean(4)) {
                SoundEffects.playSoundAtFullVolume(loop.context, sound);
            }
        }
    }
}
