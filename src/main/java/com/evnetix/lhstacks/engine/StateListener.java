package com.evnetix.lhstacks.engine;

/**
 * Told by PhysicsManager before each step of the world.
 */
public interface StateListener {
	/**
	 * source is the manager about to step its world.
	 */
	public void onStateChanged(PhysicsManager source);
}
