package com.evnetix.lhstacks.engine;

/**
 * The one lock held by every thread that steps, reads or changes the physics world.
 */
public class SyncLock {
	/**
	 * Final, so every block that synchronizes on it shares one monitor.
	 */
	public static final Object lock = new Object();
}
