package com.evnetix.lhstacks.engine.gl;

import android.graphics.RectF;
import android.os.SystemClock;

import com.evnetix.lhstacks.engine.gl.layer.Layer;
import com.evnetix.lhstacks.engine.gl.layer.LayerRemover;

/**
 * Brings a result panel button up into its place from two button heights below, over 600 ms:
 * it overshoots and bounces back, less each time.
 */
class SlideUpBounceAction extends LayerRemover {
    final GameLoopThread loop;
    private final float distance;
    private long startTime = -1;

    SlideUpBounceAction(GameLoopThread loop, RectF slot) {
        this.loop = loop;
        this.distance = 2f * slot.height();
    }

    @Override
    public void remove(Layer layer) {
        if (startTime == -1) {
            startTime = SystemClock.elapsedRealtime();
        }
        float t = Math.min(1f, (SystemClock.elapsedRealtime() - startTime) / 600f);
        layer.setOffset(0, distance * (1f - t) * (float) Math.cos(3.0 * Math.PI * t));
    }
}
