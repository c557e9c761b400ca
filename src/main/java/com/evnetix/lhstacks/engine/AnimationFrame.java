/*
 * One node of an AnimationBitmap's frame chain. It holds a weakly referenced bitmap, its display
 * time in ms, the time already spent on it and a link to the next frame. AnimationBitmap.draw adds
 * time with addElapsed and clears it with resetElapsed when moving on. Each accessor takes the
 * frame's own lock.
 */
package com.evnetix.lhstacks.engine;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;

class AnimationFrame {

	final AnimationBitmap 	owner;
	
	private Object			lock			= new Object();
	
	/**
	 * Weak reference, so get() returns null once the bitmap is no longer strongly held elsewhere
	 * and has been collected.
	 */
	private WeakReference	bitmap			= null;
	private long 			duration		= 100;
	private AnimationFrame 	next			= null;
	
	private long 			elapsed			= 0;
	
	private int				resourceId		= 0;

	public AnimationFrame(
        AnimationBitmap owner, Bitmap bitmap, long duration, int resourceId 
    ) {
        this.owner = owner;
		this.bitmap = new WeakReference( bitmap );
		this.duration = duration;
		this.resourceId = resourceId;
	}
	
	/**
	 * @return the elapsed
	 */
	public long getElapsed() {
		synchronized ( lock ) {
			return elapsed;
		}
	}

	/**
	 * @param next the next to set
	 */
	public void setNext( AnimationFrame next ) {
		synchronized ( lock ) {
			this.next = next;
		}
	}

	
	/**
	 * @param delta the time to add
	 */
	public void addElapsed( long delta ) {
		synchronized ( lock ) {
			this.elapsed += delta;
		}
	}
	
	public void resetElapsed() {
		synchronized ( lock ) {
			this.elapsed = 0;
		}
	}

	/**
	 * @return the bitmap
	 */
	public WeakReference getBitmap() {
		
		synchronized ( lock ) 
		{
			return bitmap;
		}
	}
	
	/**
	 * @return the duration
	 */
	public long getDuration() {
		synchronized ( lock ) {
			return duration;
		}
	}

	/**
	 * @return the next
	 */
	public AnimationFrame getNext() {
		synchronized ( lock ) {
			return next;
		}
	}
}
