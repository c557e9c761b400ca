package com.evnetix.lhstacks.engine;

/**
 * Screen and world measures, set when the menu or the level starts and read by the drawing and
 * physics code.
 */
public class ScreenMetrics {
	/**
	 * The design's portrait aspect (height / width), 3:2 as on a 480 x 320 screen: the menu fits a
	 * shorter screen by its height, and the level fits a screen shorter than minAspectRatio the same
	 * way.
	 */
	public static float aspectRatio = 1.5f;
	/**
	 * Copied from aspectRatio when the class loads, so changing aspectRatio later leaves this
	 * unchanged.
	 */
	public static float minAspectRatio = aspectRatio;

	/**
	 * Fields with no initial value read 0 until the menu or the level sets them.
	 */
	public static float blockSize;
	public static float gameHeight;
	public static float gameWidth;
	public static float heightMetres;
	public static float heightPx;
	public static float heightScale;
	public static float heightUnit;
	public static float marginX;
	public static float marginY;
	/**
	 * How many pixels PhysicsManager.buildPath grows two bodies' bounds by to find where they meet,
	 * so bodies up to 60 px apart still meet.
	 */
	public static float maxInsetSteps = 30;
	/** The view's rest height; DelayedTrigger scrolls to it. */
	public static float originY = 0;
	public static float paddingX;
	public static float paddingY;
	public static float physicalHeightPx;
	public static float physicalWidthPx;
	public static float physicsScaleX;
	public static float physicsScaleY;
	public static float pixelScaleX;
	public static float pixelScaleY;
	/**
	 * pixelsPerMeter and pixelsPerMetre are separate fields, and setting one leaves the other as
	 * it was.
	 */
	public static float pixelsPerMeter;
	public static float pixelsPerMetre;
	public static float pixelsPerUnit;
	public static float rowCount;
	public static float screenHeight;
	public static float screenSize;
	public static float screenWidth;
	public static float sizeFactor;
	public static float spawnHeight;
	public static float spawnWidth;
	public static float unitHeight;
	public static float unitScale;
	public static float unitSize;
	public static float unitWidth;
	public static float viewHeight;
	public static float widthPx;
	public static float worldHeight;
	public static float worldScale;
}
