/*
 * Base type for timed stage behaviours. Subclasses supply onStart and onUpdate, and a one-way done
 * flag is set with markDone and read with isDone.
 */
package com.evnetix.lhstacks.behavior;

import android.content.Context;

import com.evnetix.lhstacks.engine.gl.GameScene;

public abstract class StageTrigger {
	/**
	 * Nothing in this class clears the flag once it is set.
	 */
	private boolean done = false;
	
	public abstract void onStart(Context context, GameScene gameScene);
	
	public abstract void onUpdate(Context context, GameScene gameScene);
	
	public boolean isDone() {
		return done;
	}
	
	public void markDone() {
		done = true;
	}
}
