package com.evnetix.lhstacks.engine;

import android.util.FloatMath;

import org.jbox2d.common.MathUtils;

/**
 * Oscillator that is time-aware.
 */
public class Oscillator {
	public Oscillator() { }
	
	
	private long durationMs = 1000; /* In milliseconds */
	private long timeOffset = 0; /* In milliseconds */
	private long startTime = 0; /* In milliseconds */
	private float baseOffset = 0; /* Interpolated base value */
	private TimedInterpolator xWave = new TimedInterpolator();
	private TimedInterpolator yWave = new TimedInterpolator();
	
	
	public void reset() {
		xWave.start();
		yWave.start();
	}
	
	public void configure(float minX, float maxX, float minY, float maxY, float baseOffset, long duration) {
		this.durationMs = duration;
		this.baseOffset = baseOffset;

		// startTime and timeOffset stay 0 because no setter exists here.
		xWave.setHold(startTime);
		xWave.setDelay(timeOffset);
		xWave.reset(durationMs, minX, maxX);
		
		yWave.setHold(startTime);
		yWave.setDelay(timeOffset);
		yWave.reset(durationMs, minY, maxY);
	}
	
	/**
	 * Returns the value at a given time.
	 * @return The current oscillator value
	 */
	public float getValue() {
		// Elapsed time in seconds is progress times duration; with 2000 ms at half progress this
		// gives 1.0 s.
		float xAtT = xWave.getProgress() * durationMs/1000.0f; //TimedInterpolator(t) = [ms], 1000.0f = t-to-s conversion with ms unit.
		float y = xWave.getValue();
		float a = yWave.getValue();
		// Amplitude comes from xWave and frequency in Hz from yWave, both interpolated over time.
		return baseOffset + (y * FloatMath.sin(xAtT * (2 * MathUtils.PI * a)));
	
	}
	
	/**
	 * Queries whether this oscillator is still running.
	 * @return True if any of the interpolators are still running
	 */
	public boolean isRunning() {
		return xWave.isRunning() || yWave.isRunning();
	}
}
