/*
 * Spawns batches of bombs at a fixed horizontal spot while the scene is in stage 1, and stops
 * itself 6000 ms after construction. Each onStart call first checks the six-second limit.
 * Otherwise it spawns when the jittered interval has elapsed since the last batch. Bombs are
 * placed relative to the current score, and each gets a fuse near five seconds.
 */
package com.evnetix.lhstacks.behavior;

import android.content.Context;
import android.os.SystemClock;

import com.evnetix.lhstacks.engine.ScreenMetrics;
import com.evnetix.lhstacks.engine.gl.GameScene;
import com.evnetix.lhstacks.tools.ToolBomb;

/**
 * A StageTrigger that drops bombs at random intervals for six seconds and then finishes.
 */
public class BombSpawner extends StageTrigger {
	private long interval = 200;
	private float spawnX = 3.0f;
	private long lastSpawn = -1;
	/**
	 * Copies the default 200 before the constructor runs, so the first batch comes 200 ms after
	 * construction.
	 */
	private long nextInterval = interval;
	private long startTime = 0;
	
	public BombSpawner(long intervalMs, float spawnX) {
		super();
		
		this.interval = intervalMs;
		this.spawnX = spawnX;
		lastSpawn = SystemClock.elapsedRealtime();
		startTime = SystemClock.elapsedRealtime();
	}
	
	@Override
	public void onUpdate(Context context, GameScene gameScene) {
		
	}
	
	@Override
	public void onStart(Context context, GameScene gameScene) {
		if (gameScene.stage == 1) {
			// Once more than 6000 ms have passed, nothing more spawns. Every later stage-1 call
			// just sets the done flag again.
			if (SystemClock.elapsedRealtime() - startTime > 6000) {
				this.markDone();
			} else if (SystemClock.elapsedRealtime() - lastSpawn >= nextInterval) {
				lastSpawn = SystemClock.elapsedRealtime();
				// The jitter is in [-750, 750) ms around interval, so an interval under 750 can
				// come out negative and spawn on the next call.
				nextInterval = interval + (long)((Math.random() - 0.5) * 1500);
				
				int numBombs = (int)Math.ceil(Math.random() * 3);
				for (int i = 0; i < numBombs; i++) {
					// The fuse is 5000 ms plus up to 500 ms either way, so it lies in [4500,
					// 5500).
					long fuseMs = (long)(5000.0f + ((float)Math.random() - 0.5f) * 1000.0f);
					ToolBomb newBomb = new ToolBomb(fuseMs);
					// Horizontal position is fixed by spawnX; height follows the score so bombs
					// start above the current view.
					newBomb.place(context, gameScene, ScreenMetrics.unitScale * spawnX, ScreenMetrics.unitScale * (float)(-0.75 - gameScene.score), 0.0f);
					gameScene.overlays.add(newBomb);
				}
			}
		}
	}
}
