/*
 * A group layer that, while enabled, lays fire_line animations across a horizontal band each time
 * its state is written. writeState moves fireX by half a segment per spawnDelay and adds a child
 * layer at each step. It returns to the starting edge every sweepPeriod. After that it passes the
 * buffer to GroupLayer.writeState. setMovingRight picks the sweep direction, and setBounds sets
 * the band.
 */
package com.evnetix.lhstacks.graphics;

import android.content.res.Resources;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.SystemClock;

import com.evnetix.lhstacks.R;
import com.evnetix.lhstacks.engine.ScreenMetrics;
import com.evnetix.lhstacks.engine.Dimensions;
import com.evnetix.lhstacks.engine.gl.layer.AnimatedLayer;
import com.evnetix.lhstacks.engine.gl.layer.GroupLayer;

public class FireLineEmitter extends GroupLayer {
	
	private boolean enabled = false;
	private int fireX = 0;
	private int segmentWidth = 0;
	private int segmentHeight = 0;
	private boolean movingRight = true;
	private long spawnDelay = 200;
	private long sweepPeriod = 1500;
	private long lastSpawnTime = -1;
	private long lastSweepTime = -1;
	private int originX = 0;
	private Resources resources = null;
	private RectF bounds = null;
	
	public FireLineEmitter(Resources resources, int originX, long spawnDelay, long sweepPeriod) {
		super();
		
		// The default band is one segment at the origin. For example, with screenSize 1000 the
		// width is 100, and the height is about 2.09 times that, truncated to an int.
		bounds = new RectF(0, 0, (int)(ScreenMetrics.screenSize * 0.10f), (int)(ScreenMetrics.screenSize * 0.10f * 2.09f));
		
		this.resources = resources;
		this.originX = originX;
		segmentWidth = (int)(ScreenMetrics.screenSize * 0.10f);
		segmentHeight = (int)(segmentWidth * 2.09f);
		this.sweepPeriod = sweepPeriod;
		this.spawnDelay = spawnDelay;
	}
	
	/**
	 * Changing the band does not resize segments, which stay fixed from the constructor.
	 */
	public void setBounds(int left, int top, int right, int bottom) {
		bounds.left = left;
		bounds.top = top;
		bounds.right = right;
		bounds.bottom = bottom;
	}
	
	@Override
	public void writeState(Parcel commandBuffer) {
		if (enabled) {
			if (movingRight) {
				// lastSweepTime == -1 marks the first enabled call, so the sweep starts at the
				// left edge.
				if (lastSweepTime == -1) {
					fireX = (int)bounds.left;
				}
				if (lastSpawnTime == -1 || SystemClock.elapsedRealtime() - lastSpawnTime > spawnDelay) {
					// The step is half a segment, so neighbouring flames overlap by half. For
					// example, with left 0 and width 100, flames start at 50, 100, 150 and so on.
					fireX += segmentWidth / 2;
					// Past the right edge, fireX is clamped and no flame is added until the next
					// sweep reset. A flame started just inside the edge can still extend up to one
					// segment beyond it.
					if (fireX > bounds.right) {
						fireX = (int)bounds.right;
					} else {
						// The flame spans from 0.8 segment heights below centerY to 0.2 above, in
						// the layer's y units.
						layers.add(new AnimatedLayer(new RectF(fireX, bounds.centerY() - 0.80f * segmentHeight, fireX + segmentWidth, bounds.centerY() + 0.20f * segmentHeight), R.drawable.fire_line, resources, Dimensions.heightStepC - Dimensions.scaleA, true, 1));
						lastSpawnTime = SystemClock.elapsedRealtime();
					}
				}
				// On the first call this runs after the spawn and sends fireX back to the left
				// edge, so the next spawn repeats the first position.
				if (lastSweepTime == -1 || SystemClock.elapsedRealtime() - lastSweepTime > sweepPeriod) {
					fireX = (int)bounds.left;
					lastSweepTime = SystemClock.elapsedRealtime();
				}
			} else {
				if (lastSweepTime == -1) {
					fireX = (int)bounds.right;
				}
				if (lastSpawnTime == -1 || SystemClock.elapsedRealtime() - lastSpawnTime > spawnDelay) {
					// This mirrors the right-moving branch, except each flame's rectangle ends at
					// fireX instead of starting there.
					fireX -= segmentWidth / 2;
					if (fireX < bounds.left) {
						fireX = (int)bounds.left;
					} else {
						layers.add(new AnimatedLayer(new RectF(fireX - segmentWidth, bounds.centerY() - 0.80f * segmentHeight, fireX, bounds.centerY() + 0.20f * segmentHeight), R.drawable.fire_line, resources, Dimensions.screenHeightRef, true, 1));
						lastSpawnTime = SystemClock.elapsedRealtime();
					}
				}
				// On the first call this resets fireX to the right edge after the first spawn, so
				// that position is used twice.
				if (lastSweepTime == -1 || SystemClock.elapsedRealtime() - lastSweepTime > sweepPeriod) {
					fireX = (int)bounds.right;
					lastSweepTime = SystemClock.elapsedRealtime();
				}
			}
		}
		
		// This runs whether or not the emitter is enabled, so layers already added stay in the
		// group.
		super.writeState(commandBuffer);
	}
	
	/**
	 * A change takes effect on the next writeState, and fireX keeps its value until the next sweep
	 * reset.
	 */
	public void setMovingRight(boolean isRight) {
		this.movingRight = isRight;
	}
	
	public void setEnabled(boolean on) {
		this.enabled = on;
		// Disabling marks the emitter done; the timers and fireX are not cleared here.
		if (!this.enabled) {
			markDone();
		}
	}
	
}
