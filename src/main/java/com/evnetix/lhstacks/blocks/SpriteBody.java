/*
 * Draws one layer for a physics body, turning and moving that layer each time the renderer is
 * requested so it follows the body in pixel space.
 */
package com.evnetix.lhstacks.blocks;

import android.content.Context;
import android.graphics.RectF;

import com.evnetix.lhstacks.engine.ScreenMetrics;
import com.evnetix.lhstacks.engine.gl.layer.Layer;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.collision.shapes.Shape;
import org.jbox2d.collision.shapes.ShapeType;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyType;

public class SpriteBody extends StackableBody {
	protected Layer renderable = null;
	protected Object attachment = null;
	
	/**
	 * Registers itself as the body's user data, so contact walks and ray casts can map the body
	 * back to this object.
	 */
	public SpriteBody(Context context, Body body, Layer renderableObject) {
		super(context, body);
		this.renderable = renderableObject;
		body.setUserData(this);
	}

	/**
	 * Takes pixels and divides by pixelsPerMeter to get metres, keeping the current angle; e.g.
	 * with 30 pixels per metre, x = 300 becomes 10.
	 */
	public void setPosition(float x, float y) {
		body.setTransform(
				new Vec2(x / ScreenMetrics.pixelsPerMeter, y / ScreenMetrics.pixelsPerMeter),
				body.getAngle());
	}
	
	@Override
	public Layer getRenderer() {
		if(!enabled)
			return listener;
		
		renderable.setRotation(body.getAngle());
		
		// Static bodies are centred on their scaled bounds; moving ones use the polygon centroid
		// mapped to world space, otherwise the world centre, scaled back to pixels.
		if(body.getType() == BodyType.STATIC) {
			RectF bounds = getScaledBounds(ScreenMetrics.pixelsPerMeter);
			renderable.setOffset(bounds.centerX(), bounds.centerY());
		} else {
			Shape mainShape = findTopFixture().getShape(); 
			if(mainShape != null && mainShape.getType() == ShapeType.POLYGON) {
				Vec2 centroid = ((PolygonShape)mainShape).m_centroid;
				renderable.setOffset(
						body.getWorldPoint(centroid).x * ScreenMetrics.pixelsPerMeter,
						body.getWorldPoint(centroid).y * ScreenMetrics.pixelsPerMeter);
			} else {
				renderable.setOffset(
						body.getWorldCenter().x * ScreenMetrics.pixelsPerMeter,
						body.getWorldCenter().y * ScreenMetrics.pixelsPerMeter);
			}
		}
		
		return renderable;
	}

	@Override
	public boolean isKinematic() {
		return false;
	}
}
