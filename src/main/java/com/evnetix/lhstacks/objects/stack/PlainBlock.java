/*
 * Draws the 1.5 by 4.5 outline block that createDefault builds for every type other than 7, using
 * atlas index 12 at the size of the shape bounds. While enabled, getRenderer always follows the
 * body's world centre, converted from world units to pixels with blockSize. A disabled block
 * renders through the listener layer, and isKinematic always reports false.
 */
package com.evnetix.lhstacks.objects.stack;

import android.content.Context;
import android.graphics.RectF;

import com.evnetix.lhstacks.R;
import com.evnetix.lhstacks.engine.Dimensions;
import com.evnetix.lhstacks.engine.ScreenMetrics;
import com.evnetix.lhstacks.engine.gl.layer.Layer;
import com.evnetix.lhstacks.engine.gl.layer.SimpleLayer;

import org.jbox2d.dynamics.Body;

public class PlainBlock extends SuperBlock {
	private SimpleLayer sprite;
	
	public PlainBlock(Context ctx, Body body) {
		super(body);
		sprite = null;
		
		RectF rect = getScaledShapeBounds(ScreenMetrics.blockSize);
		RectF other = new RectF(0, 0, rect.width(), rect.height());
		
		sprite = new SimpleLayer(other, 
				Dimensions.heightStepC, 
				ctx.getResources(),
				R.drawable.blocksandother_final_atlas_xml, 12, 2);
	}
	
	@Override
	public Layer getRenderer() {
		if (enabled) {
			sprite.setRotation(body.getAngle());
			sprite.setOffset(
					body.getWorldCenter().x * ScreenMetrics.blockSize,
					body.getWorldCenter().y * ScreenMetrics.blockSize);
			
			return sprite;
		}
		else {
			return listener;
		}
	}
	
	@Override
	public boolean isKinematic() {
		return false;
	}
}
