package com.evnetix.lhstacks.engine;

/**
 * Sizes and speeds of the level's objects, set when the level starts.
 */
public class Dimensions {
	public static float baseHeight;
	public static float heightStepA;
	public static float heightStepB;
	public static float heightStepC;
	public static float maxHeight;
	public static float maxStackHeight;
	public static float maxWidth;
	public static float offsetA;
	public static float offsetB;
	public static float offsetC;
	public static float scaleA;
	public static float scaleB;
	public static float scaleC;
	public static float scaleD;
	public static float scaleE;
	public static float scaleF;
	public static float scaleG;
	public static float scaleH;
	public static float scaleI;
	public static float scaleJ;
	public static float screenHeightRef;
	public static float speedA;
	public static float speedB;
	public static float speedC;
	public static float speedD;
	public static float speedE;
	public static float speedF;
	public static float speedG;
	public static float speedH;
	public static float speedI;
}
