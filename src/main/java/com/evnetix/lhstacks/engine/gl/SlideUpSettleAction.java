package com.evnetix.lhstacks.engine.gl;

import android.graphics.RectF;
import android.os.SystemClock;

import com.evnetix.lhstacks.engine.gl.layer.Layer;
import com.evnetix.lhstacks.engine.gl.layer.LayerRemover;

/**
 * Brings a result panel button up into its place from two button heights below, over 800 ms:
 * it settles slowly into place.
 */
class SlideUpSettleAction extends LayerRemover {
    final GameLoopThread loop;
    private final float distance;
    private long startTime = -1;

    SlideUpSettleAction(GameLoopThread loop, RectF slot) {
        this.loop = loop;
        this.distance = 2f * slot.height();
    }

    @Override
    public void remove(Layer layer) {
        if (startTime == -1) {
            startTime = SystemClock.elapsedRealtime();
        }
        float t = Math.min(1f, (SystemClock.elapsedRealtime() - startTime) / 800f);
        layer.setOffset(0, distance * (1f - t) * (1f - t) * (1f - t));
    }
}
