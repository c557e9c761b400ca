package com.evnetix.lhstacks.engine;

import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;

/**
 * Abstract rendering thread
 */
public abstract class RenderThread extends Thread implements GestureDetector.OnGestureListener {
	//region Functionality override methods
	public abstract void onStart();
	/**
	 * Called once per rendered frame, before queued touches are handled.
	 */
	public abstract void prepareFrame();
	public abstract void drawFrame(Canvas canvas);
	/**
	 * Runs after touches and before the scroll animation and drawing.
	 */
	public abstract void updateFrame();
	public abstract void onFrameEnd();
	public abstract void onStop();
	/**
	 * Called in the paused and dirty loops, where no frame is drawn.
	 */
	public abstract void tick();
	public void handleTouch(MotionEvent event) {
		/* Override, don't require */
	}
	
	/**
	 * This method should be overridden by child classes to handle the finished state of a completed
	 * behaviour.
	 * Behaviours pass completion status by being flagged as "finished" using the isFinished() method.
	 * @param behavior Behavior that has completed execution. You must override this behaviour
	 * and act upon its completion when this method is called.
	 */
	public void onBehaviorReady(Finishable behavior) {
		/* Override, don't require */		
	}
	
	//region Synchronisation
		private Object stateLock = new Object();
		/**
		 * Guards touchQueue. The render loop takes stateLock while holding inputLock, so no code
		 * may take them in the opposite order.
		 */
		private Object inputLock = new Object();
	//endregion
	
	//region Touch listeners
		private GestureDetector gestureDetector = null;
	//endregion
	
	public GameView view = null; 			//The view that hosts our rendering thread.
	protected SurfaceHolder holder = null; 	//The holder of the SurfaceView that hosts our rendering thread.
	protected MotionEventBuffer touchQueue = new MotionEventBuffer();
	
	//region State control flags
		protected boolean active = false; 			//True if should continue running and rendering.
		protected boolean paused = false; 			//True if thread should wait for a resume call.
		/**
		 * While set, the loop keeps ticking and handling touches but draws no frames.
		 */
		protected boolean dirty = false;			//True while the thread should keep ticking and handling touches without rendering.
		/**
		 * Read and reset in the paused and dirty loops; it ends only the current inner loop.
		 */
		protected boolean exitRequested = false;	//True if requesting exit from the paused or dirty state loop
		protected boolean suspended = false;
	//endregion

	//region Scrollable members
	protected ArrayList listeners = new ArrayList();
	protected int scrollX = 0;
	protected int maxScrollX = 100;
	protected int minScrollX = -100;
	protected int scrollY = 0;
	protected int maxScrollY = 100;
	protected int minScrollY = -100;
	
	/**
	 * Scroll velocity in pixels per animation step. Animation runs only while this is nonzero.
	 */
	protected int scrollVelocityX = 0; 
	/**
	 * Minimum time in milliseconds between animation steps; 0 steps on every frame.
	 */
	protected long flingIntervalX = 0; 
	protected float frictionX = 0.9f; 
	protected int scrollTargetX = 0;
	protected long lastFlingTimeX = 0;
	
	protected boolean stopFlingOnTouch = true;
	
	protected int scrollVelocityY = 0;
	protected long flingIntervalY = 0;
	protected float frictionY = 0.9f;
	protected int scrollTargetY = 0;
	protected long lastFlingTimeY = 0;
	//endregion
	
	protected boolean enabled = true;
	
	protected ArrayList pendingBehaviors = new ArrayList();
	
	/**
	 * Constructor for a new RenderThread. Intiialises and assigns members
	 * @param surfaceHolder The holder that will provide the canvas to draw upon.
	 * @param view The view hosting this thread.
	 * @param maxX The maximum X value for the scroller
	 * @param minX The minimum X value for the scroller
	 * @param args Other arguments (optional)
	 */
	public RenderThread(SurfaceHolder surfaceHolder, GameView view, int maxX, int minX, Object args) {
		this.holder = surfaceHolder;
		this.maxScrollX = maxX;
		this.minScrollX = minX;
		this.view = view;
		// Vertical scrolling is clamped to 0 until a subclass widens the range.
		this.maxScrollY = minScrollY = 0;
		
		gestureDetector = new GestureDetector(view.getContext(), this,
				view.getHandler());
		
		// Replaces the list made by the field initializer, so listeners must register after
		// construction.
		listeners = new ArrayList();
	}
	
	/**
	 * Release resources held by this rendering thread.
	 */
	public void release() {
		//Release touch listeners
		gestureDetector = null;
		
		// After release the thread cannot run again: the lists and holder are null.
		pendingBehaviors = null;
		listeners = null;
		holder = null;
		view = null;
		
		//Delete/clear pending and pooled touches
		if(touchQueue != null)
			touchQueue.release();
			
		touchQueue = null;
	}
		
	/**
	 * Attempts to scroll the X axis using the given distance value (relative scroll).
	 * @param delta The distance to scroll the entire world. (Positive values move view left)
	 */
	public void scrollHorizontal(int delta) {
		synchronized(stateLock) {
			// Clamps to the min and max range, then pushes the clamped value to every listener.
			scrollX += delta;
		
			if(scrollX > maxScrollX)
				scrollX = maxScrollX;
			
			if(scrollX < minScrollX)
				scrollX = minScrollX;
			
			//Update whoever is listening for offset updates.
			for(int i = 0; i < listeners.size(); i++)
				((ScrollListener)listeners.get(i)).setHorizontalOffset(scrollX);
		}
	}
	
	public void scrollVertical(int delta) {
		synchronized(stateLock) {
			scrollY += delta;
			
			if(scrollY > maxScrollY)
				scrollY = maxScrollY;
			
			if(scrollY < minScrollY)
				scrollY = minScrollY;
			
			//Update whoever is listening for offset updates.
			for(int i = 0; i < listeners.size(); i++)
				((ScrollListener)listeners.get(i)).setVerticalOffset(scrollY);
		}
	}
	
	/**
	 * Set the active state of this RenderThread. Calling setActive( false )
	 * will cause this RenderThread to stop execution and shut down.
	 * @param state The new state of this RenderThread. (Active/inactive)
	 */
	public void setActive(boolean state) {
		synchronized(stateLock) {
			this.active = state;
		}
	}
	
	/**
	 * Returns whether this RenderThread is paused.
	 * If a RenderThread is paused, it will remain in an idle state until
	 * it is resumed (resumeRendering() method) or an exit is requested.
	 * @return Whether this RenderThread is paused.
	 */
	public boolean isPaused() {
		synchronized(stateLock) {
			return paused;
		}
	}

	/**
	 * Causes this RenderThread to continue executing past the paused state.
	 */
	public void resumeRendering() {
		synchronized(stateLock) {
			paused = false;
		}
	}

	/**
	 * Queues a touch to handle in the next tick.
	 * @param touch Touch to queue.
	 */
	public void queueTouch(MotionEvent touch) {
		// Touches that arrive while paused are dropped, not queued.
		if(isPaused())
			return;
		
		synchronized(inputLock) {
			// The event is copied because the framework may recycle the original after dispatch;
			// the loop recycles this copy.
			touchQueue.add(MotionEvent.obtain(touch));
		}
	}

	/**
	 * Clears the dirty state, so the thread leaves its tick-only loop and renders again.
	 */
	public void clearDirty() {
		synchronized(stateLock) {
			dirty = false;
		}
	}
	
	public boolean isDirty() {
		synchronized(stateLock) {
			return dirty;
		}
	}

	/**
	 * Return the state of the active flag
	 * @return True only if the active flag is currently set to true. 
	 */
	public boolean isActive() {
		synchronized(stateLock) {
			return active;
		}
	}

	/**
	 * Returns whether there are touches pending processing
	 * @return True if there are touches pending processing
	 */
	public boolean hasPendingTouches() {
		synchronized(inputLock) {
			return touchQueue.hasPending();
		}
	}
	
	/**
	 * Moves scrollX one step toward scrollTargetX, at most once per flingIntervalX, slowing by the
	 * friction factor.
	 */
	public void animateScrollX() {
		// A stop leaves this block, so the listeners below still get the last step.
		step: synchronized(stateLock) {
			//Stop immediately if this is a stationary fling.
			if(scrollVelocityX == 0)
				return;
			
			//Return and do not animate if interval and reference matching fails.
			if(SystemClock.elapsedRealtime() - lastFlingTimeX < flingIntervalX)
				return;
			else lastFlingTimeX = SystemClock.elapsedRealtime();
			
			if(scrollX == scrollTargetX) {
				scrollVelocityX = 0;
				return;
			}
			
			scrollX += scrollVelocityX;

			//Check unequal direction and equal values (boundary reached)
			if(scrollVelocityX < 0) {
				// Stops if the step reached or passed the target; scrollX is left where it landed,
				// which may be beyond the target.
				if(scrollTargetX >= scrollX) {
					scrollVelocityX = 0;
					break step;
				}
			} else if(scrollVelocityX > 0) {
				if(scrollTargetX <= scrollX) {
					scrollVelocityX = 0;
					break step;
				}
			}
			
			if(scrollX < minScrollX) {
				scrollX = minScrollX;
				scrollVelocityX = 0;
				break step;
			} else if(scrollX > maxScrollX) {
				scrollX = maxScrollX;
				scrollVelocityX = 0;
				break step;				
			}
			
			// Friction rounds toward zero; for example 3 * 0.9 truncates to 2. At 0 a minimum
			// speed of 1 toward the target keeps the scroll moving until it arrives.
			scrollVelocityX = (int)(scrollVelocityX * frictionX);
			if(scrollVelocityX == 0) {
				scrollVelocityX = 1;
				if(scrollTargetX < scrollX)
					scrollVelocityX *= -1;
			}
		}
		
		// Listeners are notified in a second locked block, so they may see a later scrollX if
		// another thread scrolls in between.
		synchronized(stateLock) {
			//Update whoever is listening for offset updates.
			for(int i = 0; i < listeners.size(); i++)
				((ScrollListener)listeners.get(i)).setHorizontalOffset(scrollX);
		}
	}
	
	public void animateScrollY() {
		step: synchronized(stateLock) {
			//Stop immediately if this is a stationary fling.
			if(scrollVelocityY == 0)
				return;
			
			//Return and do not animate if interval and reference matching fails.
			if(SystemClock.elapsedRealtime() - lastFlingTimeY < flingIntervalY)
				return;
			else
				lastFlingTimeY = SystemClock.elapsedRealtime();
			
			// Same stepping rules as animateScrollX, on the Y axis.
			if(scrollY == scrollTargetY) {
				scrollVelocityY = 0;
				return;
			}
			
			scrollY += scrollVelocityY;

			//Check unequal direction and equal values (boundary reached)
			if(scrollVelocityY < 0) {
				if(scrollTargetY >= scrollY) {
					scrollVelocityY = 0;
					break step;
				}
			} else if(scrollVelocityY > 0) {
				if(scrollTargetY <= scrollY) {
					scrollVelocityY = 0;
					break step;
				}
			}
			
			if(scrollY < minScrollY) {
				scrollY = minScrollY;
				scrollVelocityY = 0;
				break step;
			} else if(scrollY > maxScrollY) {
				scrollY = maxScrollY;
				scrollVelocityY = 0;
				break step;				
			}
			
			scrollVelocityY = (int)(scrollVelocityY * frictionY);
			if(scrollVelocityY == 0) {
				scrollVelocityY = 1;
				if(scrollTargetY < scrollY)
					scrollVelocityY *= -1;
			}
		}
		
		synchronized(stateLock) {
			//Update whoever is listening for offset updates.
			for(int i = 0; i < listeners.size(); i++)
				((ScrollListener)listeners.get(i)).setVerticalOffset(scrollY);
		}
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) { }

	/**
	 * Calculates the relative scroll travel values of this motion event and scrolls the view accordingly.
	 * Translates touch motion into scroll motion
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// The axes are swapped: a vertical drag scrolls horizontally, with the sign inverted, and
		// a horizontal drag scrolls vertically.
		scrollHorizontal((int)-distanceY); //Translate touch motion (right is moving right) into world motion (right is panning left)
		scrollVertical((int)(distanceX));

		// Returning false does not mark the scroll gesture as consumed.
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) { }

	@Override
	public boolean onSingleTapUp(MotionEvent e) { return true; }
	
	/**
	 * Main run() method, overridden from java.lang.Thread
	 * Executes frame handling and rendering until this thread is deactivated.
	 */
	@Override
	public void run() {
		Canvas canvas = null;
		
		try {
			canvas = null;
			
			onStart();
			
			// Order per pass: paused wait, finished behaviors, dirty loop, then prepare, touches,
			// update, scroll animation, draw and frame end.
			while(true) {
				//State check: End game loop
				if(!isActive()) {
					onStop();
					break;
				}
				
				//State check: Inactive or paused
				while(isPaused() && isActive()) {
					try {
						// Sleeps about 500 ms between ticks while paused.
						tick();
						
						synchronized(stateLock) {
							if(exitRequested) {
								exitRequested = false;
								break;
							}
						}
						
						sleep(1000 / 2);
					} catch(InterruptedException e) { //Reasons for sleep interruption not yet handled
						
					}
				}
				
				//Update finished behaviors
				ArrayList refs = new ArrayList();
				// Finished behaviors are collected first and removed afterwards, so the list is
				// not changed while being iterated.
				for(int i = 0; i < pendingBehaviors.size(); i++) {
					if(((Finishable)pendingBehaviors.get(i)).isFinished()) {
						onBehaviorReady((Finishable)pendingBehaviors.get(i));
						refs.add(pendingBehaviors.get(i));
					}
				}
				pendingBehaviors.removeAll(refs);
				
				//Dirty loop: tick and handle touches without rendering
				while(isDirty() && isActive()) {				
					tick();
					
					synchronized(stateLock) {
						if(exitRequested) {
							exitRequested = false;
							break;
						}
					}
					
					//Handle touch input
					synchronized(inputLock) {
						// Any touch cancels the horizontal fling when stopFlingOnTouch is set; the
						// vertical fling is not stopped.
						while(hasPendingTouches()) {
							synchronized(stateLock) {
								if(stopFlingOnTouch) {
									scrollVelocityX = 0;
								}
							}
							
							MotionEvent event = touchQueue.take();
							handleTouch(event);
							gestureDetector.onTouchEvent(event);
							// Recycles the copy made in queueTouch; it must not be used
							// afterwards.
							event.recycle();
						}
					}
				}

				// Skips drawing if deactivated during the pause or dirty loops; the next pass then
				// calls onStop.
				if(!isActive()) //Must be active to render any frame.
					continue;
			
				//Prepare the next frame
				prepareFrame();
				
				//Handle touch input
				synchronized(inputLock) {
					while(hasPendingTouches()) {
						synchronized(stateLock) {
							if(stopFlingOnTouch) {
								scrollVelocityX = 0;
							}
						}

						MotionEvent event = touchQueue.take();
						handleTouch(event);
						gestureDetector.onTouchEvent(event);
						if(event != null)
							event.recycle();
					}
				}
				
				//Update the frame
				updateFrame();
				
				animateScrollX();
				animateScrollY();
				
				//Draw
				canvas = null;
				try {
					// lockCanvas returns null when the surface is unavailable, so the frame is
					// skipped without drawing or posting.
					canvas = this.holder.lockCanvas(null);
					synchronized(holder) {
						if(canvas != null)
							drawFrame(canvas);
					}
				} finally {
					// Posting in finally keeps the surface from staying locked if drawFrame
					// throws.
					if(canvas != null)
						holder.unlockCanvasAndPost(canvas);
				}
				
				onFrameEnd();
			}
			
			canvas = null;
			try {		
				// After the loop ends, one black frame clears the surface.
				canvas = holder.lockCanvas(null);
				synchronized(holder) {
					if(canvas != null)
						canvas.drawColor(Color.BLACK);
				}
			} finally {
				if(canvas != null)
					holder.unlockCanvasAndPost(canvas);
			}
				
		} catch(RuntimeException ex) {
			// A runtime exception ends the thread without calling onStop.
			ex.printStackTrace();
		}
	}
}
