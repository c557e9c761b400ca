/*
 * SpriteBody that also stores a sign, 1 or -1, set from a boolean and read back through
 * getDirection.
 */
package com.evnetix.lhstacks.blocks;

import android.content.Context;

import com.evnetix.lhstacks.engine.gl.layer.Layer;

import org.jbox2d.dynamics.Body;

public class DirectedSprite extends SpriteBody {

	private int direction = 1;
	private int counter = 0;

	public DirectedSprite(Context c, Body b, Layer r) {
		super(c, b, r);
	}

	/**
	 * True maps to 1 and false to -1, so the stored direction starts at 1 and only ever holds one
	 * of these two values.
	 */
	public void setDirection(boolean direction) {
		if (direction) {
			this.direction = 1;
		} else {
			this.direction = -1;
		}
	}

	public int getDirection() {
		return direction;
	}
}
