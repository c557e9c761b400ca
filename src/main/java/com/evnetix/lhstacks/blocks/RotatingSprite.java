/*
 * A sprite body whose StateLayer is made to follow the physics body's rotation and position.
 */
package com.evnetix.lhstacks.blocks;

import android.content.Context;

import com.evnetix.lhstacks.engine.ScreenMetrics;
import com.evnetix.lhstacks.engine.gl.layer.StateLayer;

import org.jbox2d.dynamics.Body;

public class RotatingSprite extends SpriteBody
{	
	
	public RotatingSprite(Context context,  Body body, StateLayer renderable) {
		super(context, body, renderable);
	}	
	
	/**
	 * Copies the body's angle and pixel position into the layer before returning it, so the layer
	 * matches the body only after this call.
	 */
	public StateLayer getRotatedSprite()
	{
		renderable.setRotation( body.getAngle() );
		renderable.setOffset( body.getPosition().x * ScreenMetrics.pixelsPerUnit, body.getPosition().y * ScreenMetrics.pixelsPerUnit );
		return (StateLayer)renderable;
	}

}
