/*
 * Waits delayMs from construction, then on one onUpdate call moves the scene view and records that
 * it fired. It marks itself done on the following onUpdate, so completion lags firing by one
 * update. onStart does nothing.
 */
package com.evnetix.lhstacks.behavior;

import android.content.Context;
import android.os.SystemClock;

import com.evnetix.lhstacks.engine.ScreenMetrics;
import com.evnetix.lhstacks.engine.gl.GameScene;

/**
 * A StageTrigger that fires once after a delay and marks itself done on the next update.
 */
public class DelayedTrigger extends StageTrigger {
	private boolean fired = false;
	private int slot = 0;
	private long startTime = 0;
	private int delayMs = 0;
	
	public DelayedTrigger(int slot, int delayMs) {
		super();
		
		this.slot = slot;
		this.delayMs = delayMs;
		// The delay is measured from construction, not from the first update.
		startTime = SystemClock.elapsedRealtime();
	}
	
	@Override
	public void onUpdate(Context context, GameScene gameScene) {
		// Marking done a call after firing gives the view move one full update before isDone()
		// reports true.
		if (fired) {
			if (!isDone()) {
				markDone();
			}
		} else if (SystemClock.elapsedRealtime() - startTime >= delayMs) {
			if (gameScene.character.getBounds().centerX() < 5.0f) {
				// The y argument originY - originY evaluates to 0, so the view is sent to (0, 0)
				// using the given slot.
				gameScene.view.moveTo(0, ScreenMetrics.originY - ScreenMetrics.originY, slot);
			} else {
				gameScene.view.moveTo(0, ScreenMetrics.originY - ScreenMetrics.originY, slot);
			}
			fired = true;
		}
	}
	
	@Override
	public void onStart(Context context, GameScene gameScene) {
		
	}
}
