/*
 * Plain SpriteBody subclass that hands its context, physics body and layer straight to SpriteBody.
 */
package com.evnetix.lhstacks.blocks;

import android.content.Context;

import com.evnetix.lhstacks.engine.gl.layer.Layer;

import org.jbox2d.dynamics.Body;

public class BasicSprite extends SpriteBody {

	public BasicSprite(Context c, Body b, Layer r) {
		super(c, b, r);
	}
}
