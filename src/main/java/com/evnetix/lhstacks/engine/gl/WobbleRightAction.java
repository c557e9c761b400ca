package com.evnetix.lhstacks.engine.gl;

import android.os.SystemClock;

import com.evnetix.lhstacks.engine.gl.layer.Layer;
import com.evnetix.lhstacks.engine.gl.layer.LayerAction;

/**
 * Rocks a title tile of the result panel about its centre, right first, 0.12 rad each way once
 * every 1.2 s.
 */
class WobbleRightAction extends LayerAction {

    WobbleRightAction(GameLoopThread loop) {
    }

    @Override
    public void apply(Layer layer) {
        // At any instant this is the exact mirror of the left wobble, so paired tiles swing
        // opposite ways.
        layer.setRotation(0.12f * (float) Math.sin(SystemClock.elapsedRealtime() * 2.0 * Math.PI / 1200.0));
    }
}
