package com.evnetix.lhstacks.engine;

import android.graphics.Paint;

/**
 * Paints shared by every screen's drawing.
 */
public class Paints {
	/**
	 * The paint most bitmaps are drawn with; callers that change its alpha set it back to 255.
	 */
	public static Paint primaryPaint = new Paint();
}
