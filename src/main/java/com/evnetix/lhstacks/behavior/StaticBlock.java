/*
 * Places one fixed square block into the scene's physics world and pairs it with a sprite from the
 * blocks atlas. The constructor sizes the sprite from size and the screen scale. createBlock then
 * makes a static body with a solid box that collides with nothing, adds a smaller sensor box, and
 * wraps the body and layer in a BasicSprite.
 */
package com.evnetix.lhstacks.behavior;

import android.content.Context;
import android.graphics.RectF;

import com.evnetix.lhstacks.R;
import com.evnetix.lhstacks.blocks.BasicSprite;
import com.evnetix.lhstacks.engine.Dimensions;
import com.evnetix.lhstacks.engine.ScreenMetrics;
import com.evnetix.lhstacks.engine.gl.GameScene;
import com.evnetix.lhstacks.engine.gl.layer.Layer;
import com.evnetix.lhstacks.engine.gl.layer.SimpleLayer;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;

public class StaticBlock extends StageTrigger {
	
	private BasicSprite block;
	
	public StaticBlock(Context ctx, GameScene scene, float x, float y, float size) {
		super();
		block = null;
		
		// Both sides use pixelScaleX, so the sprite stays square.
		RectF rect = new RectF(0, 0, 
				size * ScreenMetrics.pixelScaleX,
				size * ScreenMetrics.pixelScaleX * 1.0f);
		
		SimpleLayer renderer = new SimpleLayer(
				rect,
				Dimensions.heightStepC, 
				ctx.getResources(), 
				R.drawable.blocksandother_final_atlas_xml, 
				15, 2);
		
		
		block = createBlock(ctx, scene, renderer, x, y, size, 1.0f);
	}
	
	public BasicSprite createBlock(Context ctx, 
			 GameScene scene, 
			 Layer layer, 
			 float x,
			 float y,
			 float scale,
			 float yStretch) {
		BodyDef bodyDefinition = new BodyDef();
		// x is multiplied by 10, while y is scaled by ScreenMetrics.heightScale.
		bodyDefinition.position.set(new Vec2(10.0f * x, y * ScreenMetrics.heightScale)); 
		bodyDefinition.type = BodyType.STATIC;
		bodyDefinition.angle = 0;
		bodyDefinition.fixedRotation = true;
		
		Body body = scene.timeline.getWorld().createBody(bodyDefinition);		
		
		FixtureDef fixtureDefinition = new FixtureDef();
		fixtureDefinition.density = 0.1f + 0.0f;
		fixtureDefinition.friction = 0.10f + 0.0f;
		fixtureDefinition.restitution = 0.2f;
		
		PolygonShape ps = new PolygonShape();
		
		float w = 10.0f * scale / 2.0f;
		float h = 10.0f * scale * yStretch / 2.0f;
		
		// The box is centred at (w, h), so it spans 0 to 2w and 0 to 2h from the body position,
		// which marks a corner rather than the centre. With scale 1 and yStretch 1 the box runs
		// from 0 to 10 on both axes.
		ps.setAsBox(w, h, new Vec2(w, h), 0);
		
		// A zero mask means this solid fixture collides with nothing; contacts come only from the
		// sensor added below.
		fixtureDefinition.filter.maskBits = (short) 0;
	
		fixtureDefinition.shape = ps;
		fixtureDefinition.userData = 0x03;
		
		body.createFixture(fixtureDefinition);
		
		// attach sensor
		
		fixtureDefinition.isSensor = true;
		fixtureDefinition.density = 0.00f;
		fixtureDefinition.filter.maskBits = 0xFFFF;
		fixtureDefinition.userData = -1;
		
		PolygonShape sensor = new PolygonShape();
		float sw = 0.8f * w;
		float sh = 0.8f * h;
		
		// The quarter turn swaps the extents, so the sensor is 1.6h wide by 1.6w tall around the
		// same centre; that is 8 by 8 in the example above.
		sensor.setAsBox(sw, sh, new Vec2(w, h), 
				(float) Math.PI / 2.0f);
		
		fixtureDefinition.shape = sensor;
		
		body.createFixture(fixtureDefinition);
				
		BasicSprite bs = new BasicSprite(ctx, body, layer);
		// Lets code that finds only the body, such as a contact handler, reach the sprite.
		body.setUserData(bs);
		
		return bs;
	}

	@Override
	public void onUpdate(Context ctx, GameScene scene) {
	}

	@Override
	public void onStart(Context ctx, GameScene scene) {
	}

	
}
