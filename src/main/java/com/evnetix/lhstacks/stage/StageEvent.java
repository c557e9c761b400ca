package com.evnetix.lhstacks.stage;

import android.content.Context;

import com.evnetix.lhstacks.engine.gl.GameScene;

/**
 * A stage event with an atlas icon that reacts to touches, and that the game loop reacts before
 * each physics step and steps once a frame.
 */
public abstract class StageEvent {
	/**
	 * Only markDone sets this; nothing here clears it.
	 */
	protected boolean finished = false;
	
	public abstract boolean isActive();
	
	public abstract int getAtlasResource();
	
	public abstract int getAtlasIndex();
	
	public abstract boolean tryTouch(Context context, GameScene gameScene, float worldEventX, float worldEventY, float touchRadius);
	
	public abstract void react(Context context, GameScene gameScene);
	
	public abstract void step(Context context, GameScene gameScene);
	
	public boolean isDone() {
		return finished;
	}
	
	public void markDone() {
		finished = true;
	}
}
