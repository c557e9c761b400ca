/*
 * Static fields with no initial values, so each reads 0 until the level's setup writes it. Every
 * reader shares this one copy, and no locking is done.
 */
package com.evnetix.lhstacks.engine;

/**
 * Depths (z) of the level's drawing layers and the trunks' scales, set when the level starts.
 */
public class Dimensions {
	public static float backgroundDepth;
	public static float foreBackgroundDepth;
	public static float heightStepB;
	public static float heightStepC;
	public static float maxHeight;
	public static float backBackgroundDepth;
	public static float maxWidth;
	public static float backForegroundDepth;
	public static float foregroundDepth;
	public static float foreForegroundDepth;
	public static float scaleA;
	/**
	 * There are nine trunk scales and nine trunk depths. Each is a separate field numbered 1 to 9
	 * rather than an array entry, so callers pick each one by name and cannot loop over them by
	 * index.
	 */
	public static float trunkScale1;
	public static float trunkScale2;
	public static float trunkScale3;
	public static float trunkScale4;
	public static float trunkScale5;
	public static float trunkScale6;
	public static float trunkScale7;
	public static float trunkScale8;
	public static float trunkScale9;
	public static float screenHeightRef;
	public static float trunkDepth1;
	public static float trunkDepth2;
	public static float trunkDepth3;
	public static float trunkDepth4;
	public static float trunkDepth5;
	public static float trunkDepth6;
	public static float trunkDepth7;
	public static float trunkDepth8;
	public static float trunkDepth9;
}
