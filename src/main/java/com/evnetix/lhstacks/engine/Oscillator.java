package com.evnetix.lhstacks.engine;

import android.util.FloatMath;

import org.jbox2d.common.MathUtils;

/**
 * Oscillator that is time-aware.
 */
public class Oscillator {
	public Oscillator() { }
	
	
	private long durationMs = 1000; /* In milliseconds */
	private long delay = 0; /* In milliseconds */
	private long hold = 0; /* In milliseconds */
	private float baseOffset = 0; /* Interpolated base value */
	private TimedInterpolator amplitude = new TimedInterpolator();
	private TimedInterpolator frequency = new TimedInterpolator();
	
	
	public void reset() {
		amplitude.start();
		frequency.start();
	}
	
	public void configure(float minAmplitude, float maxAmplitude, float minFrequency, float maxFrequency, float baseOffset, long duration) {
		this.durationMs = duration;
		this.baseOffset = baseOffset;

		// hold and delay stay 0 because no setter exists here.
		amplitude.setHold(hold);
		amplitude.setDelay(delay);
		amplitude.reset(durationMs, minAmplitude, maxAmplitude);
		
		frequency.setHold(hold);
		frequency.setDelay(delay);
		frequency.reset(durationMs, minFrequency, maxFrequency);
	}
	
	/**
	 * Returns the value at a given time.
	 * @return The current oscillator value
	 */
	public float getValue() {
		// Elapsed time in seconds is progress times duration; with 2000 ms at half progress this
		// gives 1.0 s.
		float seconds = amplitude.getProgress() * durationMs/1000.0f; //TimedInterpolator(t) = [ms], 1000.0f = t-to-s conversion with ms unit.
		float amp = amplitude.getValue();
		float hz = frequency.getValue();
		// Amplitude and frequency in Hz are both interpolated over time.
		return baseOffset + (amp * FloatMath.sin(seconds * (2 * MathUtils.PI * hz)));
	
	}
	
	/**
	 * Queries whether this oscillator is still running.
	 * @return True if any of the interpolators are still running
	 */
	public boolean isRunning() {
		return amplitude.isRunning() || frequency.isRunning();
	}
}
