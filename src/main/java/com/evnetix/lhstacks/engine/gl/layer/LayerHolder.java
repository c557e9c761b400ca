/*
 * Wraps one layer with a LayerAction. Transform and color calls pass straight through, and
 * writeState runs the action and then writes the wrapped layer. Once the wrapped layer reports
 * done, the holder marks itself done and stops both writing and running the action.
 */
package com.evnetix.lhstacks.engine.gl.layer;

import android.os.Parcel;

import org.jbox2d.common.Vec2;

public class LayerHolder extends Layer {
	private Layer layer = null;
	private LayerAction action = null;

	public LayerHolder(Layer l, LayerAction a)  {
		super();
		layer = l;
		action= a;
	}

	@Override
	public void setRotation(float angle) {
		layer.setRotation(angle);
	}

	@Override
	public void setOffset(float x, float y) {
		layer.setOffset(x, y);
	}

	@Override
	public void setColor(float r, float g, float b) {
		layer.setColor(r, g, b);
	}

	@Override
	public void writeState(Parcel parcel) {
		// Done passes up from the wrapped layer so callers of the holder's isDone see it; that
		// write outputs nothing.
		if (layer.isDone()) {
			markDone();
		}
		else {
			// The action is applied to the live layer on every write, before its state is
			// written.
			action.apply(layer);
			layer.writeState(parcel);
		}
	}

	@Override
	public void startMotion(Vec2 redMotion, Vec2 greenMotion, Vec2 blueMotion, long duration) {
		layer.startMotion(redMotion, greenMotion, blueMotion, duration);
	}

	@Override
	public void setAlpha(float a) {
		layer.setAlpha(a);
	}

	@Override
	public void setScale(float sx, float sy) {
		layer.setScale(sx, sy);
	}

	@Override
	public void rotate(float angle) {
		layer.rotate(angle);
	}

	@Override
	public void translate(float x, float y) {
		layer.translate(x, y);
	}

}
