package com.evnetix.lhstacks.engine.gl;

import android.content.Context;
import android.os.SystemClock;

import com.evnetix.lhstacks.behavior.StageTrigger;
import com.evnetix.lhstacks.blocks.BasicSprite;

/**
 * Trigger that makes a bumper swell and shrink back once after it knocked a body away, then
 * finishes.
 */
class ScalePulseAction extends StageTrigger {
    private final BasicSprite bumper;
    private final long startTime = SystemClock.elapsedRealtime();

    ScalePulseAction(GameLoopThread loop, BasicSprite bumper) {
        this.bumper = bumper;
    }

    @Override
    public void onUpdate(Context context, GameScene gameScene) {
        // 300 ms from scale 1 up to 1.25 and back.
        float t = (SystemClock.elapsedRealtime() - startTime) / 300f;
        // Sine half-wave: the peak of 1.25 comes at t = 0.5 (150 ms); from 300 ms on the scale is
        // exactly 1.
        float scale = t < 1f ? 1f + 0.25f * (float) Math.sin(Math.PI * t) : 1f;
        bumper.getRenderer().setScale(scale, scale);
        // The last update sets scale 1 before finishing, so the bumper is not left enlarged.
        if (t >= 1f) {
            markDone();
        }
    }

    @Override
    public void onStart(Context context, GameScene gameScene) {
    }
}
