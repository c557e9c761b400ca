package com.evnetix.lhstacks.menu;

import android.content.Context;
import android.util.AttributeSet;

import com.evnetix.lhstacks.engine.GameView;

/**
 * GameView implementation for the main menu.
 * 
 * @see GameView
 *
 */
public class SurfaceViewMainMenu extends GameView {
	/**
	 * Constructs using the constructor of the superclass, then calls superclass
	 * setRenderThreadClass with the appropriate parameters
	 * 
	 * @param context Context for this view
	 * @param attrs Attributes passed on to the superclass
	 * 
	 * @see GameView#GameView(Context, AttributeSet)
	 * @see GameView#setRenderThreadClass(Class, Object)
	 */
	public SurfaceViewMainMenu(Context context, AttributeSet attrs) {
		 super(context, attrs);
		 // The main menu needs no start data, hence null.
		 setRenderThreadClass(RenderThreadMainMenu.class, null);
	}
}
