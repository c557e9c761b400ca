/*
 * Plain SpriteBody subclass that hands its context, physics body and renderer layer straight to
 * SpriteBody.
 */
package com.evnetix.lhstacks.blocks;

import android.content.Context;

import com.evnetix.lhstacks.engine.gl.layer.Layer;

import org.jbox2d.dynamics.Body;

public class SmokeSprite extends SpriteBody {

	public SmokeSprite(Context context, Body body, Layer renderer) {
		super(context, body, renderer);
	}

}
