/*
 * Draws the 1.5 by 1.5 square that BlockFactory makes for type 0, using atlas index 1. getRenderer
 * follows the body's world centre when the body is dynamic or kinematic. For a static body it
 * builds the offset from the saved centre and the rotated corner of the shape bounds. When
 * disabled it returns the listener layer.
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

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyType;

public class FramedBlock extends SuperBlock {
	
	private SimpleLayer sprite;
	
	public FramedBlock(Context ctx, Body body) {
		super(body);
		sprite = null;
		
		RectF rect = getScaledShapeBounds(ScreenMetrics.blockSize);
		
		// The sprite is 2 pixels wider and taller than the shape bounds; the other block sprites
		// match the bounds exactly.
		RectF other = new RectF(0, 0, rect.width() + 2, rect.height() + 2);
		
		sprite = new SimpleLayer(other, 
				Dimensions.heightStepC, 
				ctx.getResources(),
				R.drawable.blocksandother_final_atlas_xml, 1, 2);
	}
	
	@Override
	public Layer getRenderer() {
		if (enabled) {
			sprite.setRotation(body.getAngle());
			
			// Unlike ChainBlock, kinematic bodies here also track the live centre.
			if (body.getType() == BodyType.DYNAMIC || body.getType() == BodyType.KINEMATIC) {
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
