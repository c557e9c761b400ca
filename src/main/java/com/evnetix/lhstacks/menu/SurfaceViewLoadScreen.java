/*
 * Game view for the load screen; its render thread class is set by ActivityLoadScreen.onCreate.
 */
package com.evnetix.lhstacks.menu;

import android.content.Context;
import android.util.AttributeSet;

import com.evnetix.lhstacks.engine.GameView;

public class SurfaceViewLoadScreen extends GameView {
	public SurfaceViewLoadScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
