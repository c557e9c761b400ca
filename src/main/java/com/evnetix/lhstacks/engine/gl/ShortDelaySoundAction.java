package com.evnetix.lhstacks.engine.gl;

import android.os.SystemClock;

import com.evnetix.lhstacks.engine.Persistence;
import com.evnetix.lhstacks.engine.gl.layer.Layer;
import com.evnetix.lhstacks.engine.gl.layer.LayerRemover;
import com.evnetix.lhstacks.engine.music.SoundEffects;

/**
 * Plays the medal's sound once, 300 ms after the medal is first drawn.
 */
class ShortDelaySoundAction extends LayerRemover {
    final GameLoopThread loop;
    private long startTime = -1;
    private boolean played = false;

    ShortDelaySoundAction(GameLoopThread loop) {
        this.loop = loop;
    }

    @Override
    public void remove(Layer layer) {
        if (startTime == -1) {
            startTime = SystemClock.elapsedRealtime();
        } else if (!played && SystemClock.elapsedRealtime() - startTime > 300) {
            played = true;
            if (Persistence.getBoolean(4)) {
                SoundEffects.playSoundAtFullVolume(loop.context, 10);
            }
        }
    }
}
