package com.evnetix.lhstacks.engine.gl;

import android.os.SystemClock;

import com.evnetix.lhstacks.engine.Persistence;
import com.evnetix.lhstacks.engine.gl.layer.Layer;
import com.evnetix.lhstacks.engine.gl.layer.LayerRemover;
import com.evnetix.lhstacks.engine.music.SoundEffects;

/**
 * Plays the new best distance's sound once, a second after its label is first drawn. The dimmed
 * label beneath is held but not used.
 */
class DelayedSoundAction extends LayerRemover {
    final GameLoopThread loop;
    final Layer label;
    private long startTime = -1;
    private boolean played = false;

    DelayedSoundAction(GameLoopThread loop, Layer label) {
        this.loop = loop;
        this.label = label;
    }

    @Override
    public void remove(Layer layer) {
        if (startTime == -1) {
            startTime = SystemClock.elapsedRealtime();
        } else if (!played && SystemClock.elapsedRealtime() - startTime > 1000) {
            played = true;
            if (Persistence.getBoolean(4)) {
                SoundEffects.playSoundAtFullVolume(loop.context, 9);
            }
        }
    }
}
