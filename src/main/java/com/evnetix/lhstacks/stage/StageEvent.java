package com.evnetix.lhstacks.stage;

import android.content.Context;

import com.evnetix.lhstacks.engine.gl.GameScene;

/**
 * A stage event identified by slot and weight that reacts to touches and is entered and exited by
 * the scene.
 */
public abstract class StageEvent {
	/**
	 * Only markDone sets this; nothing here clears it.
	 */
	protected boolean finished = false;
	
	public abstract boolean isActive();
	
	public abstract int getWeight();
	
	public abstract int getSlot();
	
	public abstract boolean tryTouch(Context context, GameScene gameScene, float worldEventX, float worldEventY, float touchRadius);
	
	public abstract void onEnter(Context context, GameScene gameScene);
	
	public abstract void onExit(Context context, GameScene gameScene);
	
	public boolean isDone() {
		return finished;
	}
	
	public void markDone() {
		finished = true;
	}
}
