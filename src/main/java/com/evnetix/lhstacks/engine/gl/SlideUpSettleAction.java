package com.evnetix.lhstacks.engine.gl;

import android.graphics.RectF;

/**
 * Brings a result panel button up into its place from two button heights below, over 800 ms:
 * it settles slowly into place.
 */
class SlideUpSettleAction extends SlideUpAction {

    SlideUpSettleAction(GameLoopThread loop, RectF slot) {
        super(loop, slot);
    }

    @Override
    float remaining(long elapsedMs) {
        float t = Math.min(1f, elapsedMs / 800f);
        // Cubic ease-out: at 400 ms an eighth of the distance remains, at 800 ms none.
        return (1f - t) * (1f - t) * (1f - t);
    }
}
