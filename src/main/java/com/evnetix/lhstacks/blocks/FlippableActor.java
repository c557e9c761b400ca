/*
 * A sprite body that is never kinematic and keeps the flip flag and scale it was constructed with.
 */
package com.evnetix.lhstacks.blocks;

import android.content.Context;

import com.evnetix.lhstacks.engine.gl.layer.Layer;

import org.jbox2d.dynamics.Body;

public class FlippableActor extends SpriteBody
{
	private boolean flipped = false;
	private float scale = 1.0F;
	
	
	public FlippableActor( Context context, Body body, Layer layer, boolean isFlipped, float scale )
	{
		super( context, body, layer );
		this.flipped = isFlipped;
		this.scale = scale;
	}
	
	@Override
	public boolean isKinematic() {
		return false;
	}
}
