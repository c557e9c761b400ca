package com.evnetix.lhstacks.engine;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.reflect.InvocationTargetException;

/**
 * SurfaceView that builds the render thread by reflection when the surface is created, and stops
 * it when the surface is destroyed.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {
	protected RenderThread renderThread;
	protected boolean initialised = false;
	protected SurfaceHolder holder = null;
	
	protected Class renderThreadClass = null;	//The render thread class that will start execution.
	protected Object renderThreadArg = null; 	//The render thread class will be constructed using (holder, this, maxScrollX, minScrollX, renderThreadArg).
	
	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		holder = getHolder();
		holder.addCallback(this);
	}
	
	/**
	 * Sets useful constructor parameters used to create the render thread.
	 * @param renderThreadClass The class to use (Must inherit from RenderThread)
	 * @param renderThreadArg The optional argument passed to the render thread constructor.
	 */
	public void setRenderThreadClass(Class renderThreadClass, Object renderThreadArg) {
		this.renderThreadClass = renderThreadClass;
		this.renderThreadArg = renderThreadArg;
	}
	
	/**
	 * Initialises the render thread and all required members.
	 * @return True for success, false if anything goes wrong / any exception is thrown
	 */
	public boolean initRenderThread() {
		
		// Repeated calls are no-ops while a thread exists.
		if(initialised)
			return true;
		
		if(renderThreadClass == null) {
			Log.e("SimpleSurfaceView", "no render thread class has been set");
			return false; //Fail
		}

		try {
			// The class needs a public constructor of exactly (SurfaceHolder, GameView, int, int,
			// Object); max and min X are both passed as 0.
			renderThread = (RenderThread)(renderThreadClass.getConstructor(
					new Class[] { SurfaceHolder.class, GameView.class, int.class, int.class, Object.class }
					)).newInstance(
							holder, this, 0, 0, renderThreadArg);
		} catch(IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		} catch(InstantiationException e) {
			e.printStackTrace();
			return false;
		} catch(IllegalAccessException e) {
			e.printStackTrace();
			return false;
		} catch(InvocationTargetException e) {
			e.printStackTrace();
			return false;
		} catch(NoSuchMethodException e) {
			e.printStackTrace();
			return false;
		}
		
		if(renderThread == null) {
			Log.e("SimpleSurfaceView", "Render thread is null! Initialisation failure.");
			return false; //Fail
		}
		
		initialised = true;
		// Must be active before start(), or run() calls onStop immediately.
		renderThread.setActive(true);
		return true; //Success
	}
	
	/**
	 * De-initialissation method that will first tell the render thread to stop running,
	 * and then join, wait for the thread to die, before clearing any references and freeing
	 * memory.
	 * 
	 * @return True if initialiased and de-initialised.
	 * 			False if the render thread is null or when attempting to de-initialise when not initialised.
	 */
	public boolean deinitRenderThread() {
		boolean result = false;
		
		if(renderThread == null) {
			Log.e("SimpleSurfaceView", "Return on null render thread");
		} else if(!initialised) {
			Log.e("SimpleSurfaceView", "Not deinitialising render thread (view not initialised)");
		} else {
			initialised = false;
			
			// Unpauses and clears dirty before deactivating, so run() leaves its inner loops and
			// exits.
			renderThread.resumeRendering();
			renderThread.clearDirty();
			renderThread.setActive(false);
			
			try {
				// Joining from the render thread itself would wait forever.
				if(Thread.currentThread() != renderThread)
					renderThread.join();
			} catch (InterruptedException ex) {
				Log.e("SimpleSurfaceView", "deinitialise render thread, interrupted while waiting to join renderThread.");
				ex.printStackTrace();
			}

			// Release happens only after the join, so run() no longer uses the references being
			// cleared.
			renderThread.release();
			result = true;
		}
		
		return result;
	}
	
	public boolean isInitialised() {
		return initialised;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches before initialisation are consumed and dropped.
		if(!initialised)
			return true;
		
		renderThread.queueTouch(event);
		super.onTouchEvent(event);
		return true;
	}
	
	public RenderThread getRenderThread() {
		return renderThread;
	}
	
	@Override
	public boolean verifyDrawable(Drawable who) {
		return who != null;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		boolean success = initRenderThread();
		Log.i("SimpleSurfaceView", "Surface created and render thread initialisation called.");
		
		if(!success) {
			Log.e("SimpleSurfaceView", "Returning on unsuccessful RenderThread initialisation.");
			return;
		}
		
		try {
			//Throws IllegalThreadStateException if attempting to start dead thread
			renderThread.start();
		} catch(IllegalThreadStateException e) {
			//Just don't start the thread if it is dead or running.
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		deinitRenderThread();

		// Retries the join until it is not interrupted; renderThread remains referenced after
		// deinit.
		boolean retry = true;
		while(retry) {
			try {
				if(renderThread != null)
					renderThread.join();
				
				retry = false;
			} catch(InterruptedException ex) { }
		}
	}
}
