/*
 * Spawns ToolBomb overlays in small random batches on a jittered timer while the scene is in stage
 * 1. All spawning happens in onStart, and onUpdate does nothing. Each call to onStart compares the
 * time since the last batch with nextInterval; when it is due, it rerolls the interval and places
 * up to three bombs along a fixed height. The trigger never marks itself done.
 */
package com.evnetix.lhstacks.behavior;

import android.content.Context;
import android.os.SystemClock;

import com.evnetix.lhstacks.engine.ScreenMetrics;
import com.evnetix.lhstacks.engine.gl.GameScene;
import com.evnetix.lhstacks.tools.ToolBomb;

/**
 * A StageTrigger that drops bombs with random fuses at random intervals.
 */
public class BombDropper extends StageTrigger {
	private long interval = 200;
	private long lastSpawn = -1;
	/**
	 * This initializer runs before the constructor, so it copies the default 200 rather than
	 * intervalMs, and the first batch is due 200 ms after construction.
	 */
	private long nextInterval = interval;
	
	public BombDropper(long intervalMs) {
		super();
		
		this.interval = intervalMs;
		lastSpawn = SystemClock.elapsedRealtime();
	}
	
	@Override
	public void onUpdate(Context context, GameScene gameScene) {
		
	}
	
	@Override
	public void onStart(Context context, GameScene gameScene) {
		if (gameScene.stage == 1) {
			if (SystemClock.elapsedRealtime() - lastSpawn >= nextInterval) {
				lastSpawn = SystemClock.elapsedRealtime();
				// Adds jitter in [-750, 750) ms; for example, interval 2000 gives 1250 to 2750.
				// With an interval under 750 the result can be negative, and the next call spawns
				// at once.
				nextInterval = interval + (long)((Math.random() - 0.5) * 1500);
				
				// Math.random() is in [0, 1), so this gives 1 to 3, or 0 only when the draw is
				// exactly zero.
				int numBombs = (int)Math.ceil(Math.random() * 3);
				for (int i = 0; i < numBombs; i++) {
					// x falls in [-10, 0) before it is multiplied by unitScale.
					float x = (float)Math.random() * 10.0f - 10.0f;
					
					long fuseMs = (long)(Math.random() * 4000);
					ToolBomb newBomb = new ToolBomb(fuseMs);
					newBomb.place(context, gameScene, ScreenMetrics.unitScale * x, -0.75f, 0.0f);
					gameScene.overlays.add(newBomb);
				}
			}
		}
	}
}
