package com.evnetix.lhstacks.engine.gl;

import android.graphics.RectF;
import android.os.SystemClock;

import com.evnetix.lhstacks.engine.gl.layer.Layer;
import com.evnetix.lhstacks.engine.gl.layer.LayerAction;

/**
 * Brings a result panel button up into its place from two button heights below, over 400 ms:
 * it slows down as it arrives. The other slides change only the easing.
 */
class SlideUpAction extends LayerAction {
    private final float distance;
    private long startTime = -1;

    SlideUpAction(GameLoopThread loop, RectF slot) {
        this.distance = 2f * slot.height();
    }

    @Override
    public void apply(Layer layer) {
        // The clock starts at the first draw, not at construction, so a button built early still
        // slides the whole way.
        if (startTime == -1) {
            startTime = SystemClock.elapsedRealtime();
        }
        layer.setOffset(0, distance * remaining(SystemClock.elapsedRealtime() - startTime));
    }

    /**
     * The part of the distance still to go, elapsedMs after the button was first drawn.
     */
    float remaining(long elapsedMs) {
        float t = Math.min(1f, elapsedMs / 400f);
        // Quadratic ease-out: at 200 ms a quarter of the distance remains; from 400 ms on, none.
        return (1f - t) * (1f - t);
    }
}
