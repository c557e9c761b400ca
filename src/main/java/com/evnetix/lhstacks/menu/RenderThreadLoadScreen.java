/*
 * Draws a bobbing load icon on black. In onStart it launches ActivityGLESLevel for its level id
 * and finishes the hosting activity. The level id arrives as the constructor's data object, cast
 * to Integer.
 */
package com.evnetix.lhstacks.menu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.evnetix.lhstacks.R;
import com.evnetix.lhstacks.engine.GameView;
import com.evnetix.lhstacks.engine.Paints;
import com.evnetix.lhstacks.engine.RenderThread;
import com.evnetix.lhstacks.engine.ResourcePool;
import com.evnetix.lhstacks.engine.ScreenMetrics;
import com.evnetix.lhstacks.engine.gl.ActivityGLESLevel;

import java.lang.ref.WeakReference;

public class RenderThreadLoadScreen extends RenderThread {
	// Load screen assets & resources
	private WeakReference loadIconRef = null;
	
	// State
	private int levelId = 0;
	private float bobPhase = 0f;
	
	public RenderThreadLoadScreen(SurfaceHolder surfaceHolder, GameView gameView, int maxX, int minX, Object data) {
		super(surfaceHolder, gameView, maxX, minX, null);
		
		// Load assets
		loadIconRef
			= new WeakReference(ResourcePool.loadScaledBitmap(gameView.getResources(), R.drawable.load, (int)(0.3f * ScreenMetrics.gameWidth), (int)(0.3f * ScreenMetrics.gameWidth), 2));
		
		// Set level ID
		levelId = (Integer)data;
	}
	
	
	public void release() {
		super.release();
		
		loadIconRef = null;
	}
	
	
	public void drawFrame(Canvas canvas) {
		if(canvas != null) {
			canvas.drawColor(Color.BLACK);
			// Centres the icon in the game area and moves it up and down by up to 20 px, following
			// the sine of bobPhase.
			canvas.drawBitmap((Bitmap)loadIconRef.get(), (ScreenMetrics.gameWidth - ((Bitmap)loadIconRef.get()).getWidth()) / 2, (ScreenMetrics.gameHeight - ((Bitmap)loadIconRef.get()).getHeight()) / 2 + (int)(20.0f*FloatMath.sin(bobPhase)), Paints.primaryPaint);
			
			bobPhase += 0.08f;
			
			// At 0.08 per frame the phase passes 2π after 79 frames and restarts, giving one full
			// bob cycle.
			if(bobPhase > 6.2831855f)
				bobPhase = 0f;
		}
	}
	
	
	public void onFrameEnd() {
		
	}
	
	
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}
	
	
	public void onStart() {
		// Launch the game activity
		Intent intent = new Intent(view.getContext(), ActivityGLESLevel.class);
		intent.putExtra("level_id", Integer.valueOf(levelId));
		// REORDER_TO_FRONT brings an existing level activity forward instead of stacking a new
		// one, and finishing afterwards keeps the load screen out of the back stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		((Activity)view.getContext()).startActivity(intent);
		((Activity)view.getContext()).finish();
	}


	public void onStop() {
		
	}


	public void prepareFrame() {

	}


	public void tick() {
		
	}


	public void updateFrame() {
		
	}
}
