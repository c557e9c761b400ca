/*
 * Draws a platform as a group of two layers, a static atlas frame and an animated fan, and ties
 * its body to an anchor body with a distance joint built in the constructor. While enabled,
 * getRenderer moves the group to the body's current pixel position on each call.
 */
package com.evnetix.lhstacks.blocks;

import android.content.Context;
import android.graphics.RectF;

import com.evnetix.lhstacks.R;
import com.evnetix.lhstacks.engine.Dimensions;
import com.evnetix.lhstacks.engine.EngineUtils;
import com.evnetix.lhstacks.engine.ScreenMetrics;
import com.evnetix.lhstacks.engine.gl.layer.AnimatedLayer;
import com.evnetix.lhstacks.engine.gl.layer.GroupLayer;
import com.evnetix.lhstacks.engine.gl.layer.Layer;
import com.evnetix.lhstacks.engine.gl.layer.SimpleLayer;

import java.util.ArrayList;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.joints.DistanceJointDef;

public class FanPlatform extends StackableBody {

	GroupLayer  sprites = new GroupLayer();
	RectF bounds = null;

	public FanPlatform(Context context,  Body body, Body anchor) {
		super(context, body);

		// bounds is computed once, from the body's shape in pixels at construction, and
		// getRenderer reuses it.
		bounds = getScaledShapeBounds( ScreenMetrics.pixelsPerUnit );
		
		SimpleLayer staticLayer = new SimpleLayer( bounds,
				Dimensions.heightStepB + 0.5F*Dimensions.scaleA, context.getResources(), R.drawable.littlehappy_final_atlas4_xml, 22, 2);
		
		// The fan rectangle is centred horizontally, spanning ±33% of the width, and is 64% of the
		// height tall, starting 10% down.
		AnimatedLayer animatedLayer = new AnimatedLayer( new RectF(
				-( bounds.width() * 0.33F ),
				( bounds.height() * 0.1F ),
				( bounds.width() * 0.33F ),
				 ( bounds.height() * 0.1F ) + (bounds.height() * .64F)
				),
				R.drawable.fan, context.getResources(),
				Dimensions.heightStepB, true, 0
		);
		
		sprites.addLayer(staticLayer);
		sprites.addLayer(animatedLayer);
		
		// Keep this body at a fixed distance from the anchor.
		DistanceJointDef djd = new DistanceJointDef();
		  // Joins this body to the anchor at their world centres with a rest length of 0.3.
		  djd.initialize(anchor, body, anchor.getWorldCenter(), body.getWorldCenter());
		  djd.length = 0.3F;
		  // A frequency of zero makes a Box2D distance joint rigid, so the 0.3 length is held
		  // exactly and the damping ratio has no effect.
		  djd.frequencyHz = 0.0f;
		  djd.dampingRatio = 1.0f;
		  body.getWorld().createJoint(djd);
				
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public ArrayList raycast(Vec2 a, Vec2 b, float sampling) 
	{
		RectF bounds = getScaledShapeBounds( ScreenMetrics.pixelsPerUnit );
		ArrayList list  = new ArrayList();
		// The path runs from a to the line at bounds.top minus 0.45 units in pixels, along that
		// line to b's x, then on to b. It is built from three interpolated runs.
		list.addAll( EngineUtils.interpolate( a, new Vec2( a.x,  bounds.top - ScreenMetrics.pixelsPerUnit * 0.45000002F ), sampling ));
		list.addAll( EngineUtils.interpolate( new Vec2( a.x,  bounds.top - ScreenMetrics.pixelsPerUnit * 0.45000002F ), new Vec2( b.x,  bounds.top - ScreenMetrics.pixelsPerUnit * 0.45000002F ), sampling ));
		list.addAll( EngineUtils.interpolate( new Vec2( b.x,  bounds.top - ScreenMetrics.pixelsPerUnit * 0.45000002F ), b , sampling ));
		
		
		return list;
	}


	@Override
	public Layer getRenderer() {
		
		if( !enabled )
			return listener;
		else
		{
			// The offset adds half the width and a quarter of the height to the body's pixel
			// position.
			sprites.setOffset(  body.getPosition().x * ScreenMetrics.pixelsPerUnit +  ((bounds.width() * 0.5F) ), 
					body.getPosition().y * ScreenMetrics.pixelsPerUnit + ((bounds.height() * 0.25F) ) );
			return sprites;
		}
			
	}

	// 
	@Override
	public boolean isKinematic() 
	{
		return true;
	}

}
