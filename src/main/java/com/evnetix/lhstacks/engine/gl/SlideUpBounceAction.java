package com.evnetix.lhstacks.engine.gl;

import android.graphics.RectF;

/**
 * Brings a result panel button up into its place from two button heights below, over 600 ms:
 * it overshoots and bounces back, less each time.
 */
class SlideUpBounceAction extends SlideUpAction {

    SlideUpBounceAction(GameLoopThread loop, RectF slot) {
        super(loop, slot);
    }

    @Override
    float remaining(long elapsedMs) {
        float t = Math.min(1f, elapsedMs / 600f);
        // Negative values put the button above its slot: at 200 ms it is two thirds of the
        // distance past it, at 600 ms in place.
        return (1f - t) * (float) Math.cos(3.0 * Math.PI * t);
    }
}
