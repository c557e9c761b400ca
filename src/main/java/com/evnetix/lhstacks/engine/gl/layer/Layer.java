/*
 * Base type for every layer. It declares the transform, color, motion and state-writing calls that
 * the composite and wrapper layers forward, plus a done flag that writeState implementations
 * check. No method here clears done once markDone sets it.
 */
package com.evnetix.lhstacks.engine.gl.layer;

import android.os.Parcel;

import org.jbox2d.common.Vec2;

public abstract class Layer {
	protected boolean done;

	public Layer() {
		done = false;
	}

	public abstract void setRotation(float angle);

	public abstract void setOffset(float x, float y);

	public abstract void setColor(float r, float g, float b);

	public abstract void writeState(Parcel parcel);

	public abstract void startMotion(Vec2 redMotion, Vec2 greenMotion, Vec2 blueMotion, long duration);

	public abstract void setAlpha(float alpha);

	public abstract void setScale(float sx, float sy);

	public abstract void rotate(float angle);

	public abstract void translate(float x, float y);

	public boolean isDone() {
		return done;
	}

	public void markDone() {
		done = true;
	}
}
