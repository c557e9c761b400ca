package com.evnetix.lhstacks.engine;

/**
 * Scale settings computed from the screen when the menu or the level starts.
 */
public class Settings {
	/**
	 * Physics units per pixel: 1 / (0.07 * the size of one screen unit in pixels).
	 */
	public static float scaleFactor;
}
