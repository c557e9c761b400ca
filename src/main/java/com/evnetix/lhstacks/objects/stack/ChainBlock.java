/*
 * Draws the 1.5 by 3 block that BlockFactory makes for type 1 and bends a ray through it. raycast
 * routes the path from a to b through two points on the block's axis, each chosen by which end it
 * is nearer, and returns the interpolated points. getRenderer places the sprite from the live
 * centre for dynamic bodies and from the saved centre otherwise.
 */
package com.evnetix.lhstacks.objects.stack;

import android.content.Context;
import android.graphics.RectF;

import com.evnetix.lhstacks.R;
import com.evnetix.lhstacks.engine.Dimensions;
import com.evnetix.lhstacks.engine.EngineUtils;
import com.evnetix.lhstacks.engine.ScreenMetrics;
import com.evnetix.lhstacks.engine.gl.layer.Layer;
import com.evnetix.lhstacks.engine.gl.layer.SimpleLayer;

import java.util.ArrayList;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyType;

public class ChainBlock extends SuperBlock {

	private SimpleLayer sprite;
	
	public ChainBlock(Context ctx, Body body) {
		super(body);
		sprite = null;
		
		RectF rect = getScaledShapeBounds(ScreenMetrics.blockSize);
		RectF other = new RectF(0, 0, rect.width(), rect.height());
		
		sprite = new SimpleLayer(other, 
				Dimensions.heightStepC, 
				ctx.getResources(),
				R.drawable.blocksandother_final_atlas_xml, 2, 2);
	}
	
	@Override
	public ArrayList raycast(Vec2 a, Vec2 b, float step) {
		ArrayList points = new ArrayList();
		
		// Undoing the body's rotation about its pixel centre lets the nearest-point tests below
		// work in the block's unrotated frame.
		Vec2 a1 = EngineUtils.rotatePoint(a, body.getWorldCenter().mul(ScreenMetrics.blockSize), -body.getAngle());
		Vec2 b1 = EngineUtils.rotatePoint(b, body.getWorldCenter().mul(ScreenMetrics.blockSize), -body.getAngle());
		
		// box stuff to the left
		// find the closest endpoint to a1
		// the other endpoint will be the closest to the
		// endpoint closest to b1
		
		Vec2 c = body.getWorldCenter().mul(ScreenMetrics.blockSize);
		// mul returns a new vector, so shifting c leaves the body untouched. c (and so u) ends up
		// 0.75 block below the centre in y, and t 0.75 block above it.
		c.addLocal(0, -0.75f * ScreenMetrics.blockSize);
		
		Vec2 t = new Vec2(c);
		t.addLocal(0.0f, 1.5f * ScreenMetrics.blockSize);
		
		Vec2 u = new Vec2(c);
		
		// The comparison is strict, so on a tie u wins here and c, at the same position, wins for
		// the b end. Both ends may pick the same point.
		Vec2 actualEndA = EngineUtils.distance(a1, t) < EngineUtils.distance(a1, u) ? new Vec2(t) : u;
		Vec2 actualEndB = new Vec2(c);
		
		actualEndB = EngineUtils.distance(b1, t) < EngineUtils.distance(b1, actualEndB) ? new Vec2(t) : actualEndB;
		
		Vec2 eA = EngineUtils.rotatePoint(actualEndA, 
				body.getWorldCenter().mul(ScreenMetrics.blockSize),
				body.getAngle());
		
		Vec2 eB = EngineUtils.rotatePoint(actualEndB, 
				body.getWorldCenter().mul(ScreenMetrics.blockSize),
				body.getAngle());
		
		
		// The path runs a → eA → eB → b; each leg is interpolated at step and the legs are joined
		// in that order.
		points.addAll(EngineUtils.interpolate(a, eA, step));
		points.addAll(EngineUtils.interpolate(eA, eB, step));
		points.addAll(EngineUtils.interpolate(eB, b, step));
		
		return points;
	}
	
	@Override
	public Layer getRenderer() {
		if (enabled) {
			sprite.setRotation(body.getAngle());
			
			// Only dynamic bodies follow the live world centre. Static and kinematic bodies use
			// getSavedCenter() plus the corner that EngineUtils.rotatedRectCorner gives for the
			// shape bounds at the current angle.
			if (body.getType() == BodyType.DYNAMIC) {
				sprite.setOffset(
					body.getWorldCenter().x * ScreenMetrics.blockSize,
					body.getWorldCenter().y * ScreenMetrics.blockSize);
			}
			else {
				Vec2 savedCenterSpriteSpace = EngineUtils.rotatedRectCorner(
						getScaledShapeBounds(ScreenMetrics.blockSize),
						body.getAngle(), true);
				
				sprite.setOffset(
						savedCenterSpriteSpace.x + getSavedCenter().x * ScreenMetrics.blockSize, 
						savedCenterSpriteSpace.y + getSavedCenter().y * ScreenMetrics.blockSize);
			}
			
			return sprite;
		}
		else {
			return listener;
		}
	}
}
