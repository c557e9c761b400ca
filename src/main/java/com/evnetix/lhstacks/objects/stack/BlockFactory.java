/*
 * Turns a block type, a pixel centre and a rotation into a Box2D body in the given world, plus the
 * matching SuperBlock subclass. Types 0, 1, 2 and 6 each get one solid box through createBody,
 * with per-type density, friction and restitution. Every other type goes to createDefault, which
 * builds a three-part outline for a BrickBlock (type 7) or a PlainBlock. Each path stores the
 * block as the body's user data before returning it.
 */
package com.evnetix.lhstacks.objects.stack;

import android.content.Context;

import com.evnetix.lhstacks.engine.Flags;
import com.evnetix.lhstacks.engine.ScreenMetrics;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;

public class BlockFactory {
	
	/**
	 * x and y are pixels, turned into world units by dividing by ScreenMetrics.blockSize. Each box
	 * is anchored at a corner, so the position is shifted by half the box size to put the rotated
	 * box's centre on (x, y)/blockSize. For type 1 at angle 0 with blockSize 40, x 200 and y 120,
	 * the position is (4.25, 1.5), the box spans to (5.75, 4.5), and its centre is (5, 3).
	 */
	public static SuperBlock create(Context ctx, int type, float x, float y, float angle, World world) {
		SuperBlock block;
		Body body;
		
		switch (type) {
		case 0:
			float offsetX = 0;
			float offsetY = 0;
			// Angles are compared exactly. The first branch centres the box for angles 0 and π.
			// The else branch does so for π/2 and 3π/2, and any other angle also takes the else
			// branch.
			if (angle == 0.0f || angle == (float) Math.PI) {
				offsetX = (x / ScreenMetrics.blockSize) + 0.75f * (angle == 0.0f ? -1.0f : 1.0f);
				offsetY = (y / ScreenMetrics.blockSize) + 0.75f * (angle == 0.0f ? -1.0f : 1.0f);
			}
			else {
				offsetX = (x / ScreenMetrics.blockSize) + 0.75f * (angle == (float) Math.PI / 2.0f ? 1.0f : -1.0f);
				offsetY = (y / ScreenMetrics.blockSize) + 0.75f * (angle == (float) Math.PI / 2.0f ? -1.0f : 1.0f);
			}
			
			body = createBody(world, offsetX, offsetY, 1.5f, 1.5f,
				angle, 2.0f, 1.0f, 0.25f, true, true);
			block = new FramedBlock(ctx, body);
			// Code that holds only the body can get back to its block through this user data.
			block.getBody().setUserData(block);
			return block;
		case 1:
			offsetX = 0;
			offsetY = 0;
			
			if (angle == 0.0f || angle == (float) Math.PI) {
				offsetX = (x / ScreenMetrics.blockSize) + 0.75f * (angle == 0.0f ? -1.0f : 1.0f);
				offsetY = (y / ScreenMetrics.blockSize) + 1.50f * (angle == 0.0f ? -1.0f : 1.0f);
			}
			else {
				offsetX = (x / ScreenMetrics.blockSize) + 1.50f * (angle == (float) Math.PI / 2.0f ? 1.0f : -1.0f);
				offsetY = (y / ScreenMetrics.blockSize) + 0.75f * (angle == (float) Math.PI / 2.0f ? -1.0f : 1.0f);
			}
			
			// A tall 1.5 by 3 box: the 1.5 shift goes on whichever axis its long side lies along
			// after the quarter turn.
			body = createBody(world, offsetX, offsetY, 1.5f, 3.0f,
				angle, 1.0f, 2.0f, 0.1875f, true, true);
			block = new ChainBlock(ctx, body);
			block.getBody().setUserData(block);
			return block;
		case 2:
			offsetX = 0;
			offsetY = 0;
			
			if (angle == 0.0f || angle == (float) Math.PI) {
				offsetX = (x / ScreenMetrics.blockSize) + 0.75f * (angle == 0.0f ? -1.0f : 1.0f);
				offsetY = (y / ScreenMetrics.blockSize) + 2.25f * (angle == 0.0f ? -1.0f : 1.0f);
			}
			else {
				offsetX = (x / ScreenMetrics.blockSize) + 2.25f * (angle == (float) Math.PI / 2.0f ? 1.0f : -1.0f);
				offsetY = (y / ScreenMetrics.blockSize) + 0.75f * (angle == (float) Math.PI / 2.0f ? -1.0f : 1.0f);
			}
			
			body = createBody(world, offsetX, offsetY, 1.5f, 4.5f,
				angle, 1.0f, 1.0f, 0.140625f, true, true);
			block = new BentBlock(ctx, body);
			block.getBody().setUserData(block);
			return block;
		case 6:
			offsetX = 0;
			offsetY = 0;
			
			if (angle == 0.0f || angle == (float) Math.PI) {
				offsetX = (x / ScreenMetrics.blockSize) + 0.75f * (angle == 0.0f ? -1.0f : 1.0f);
				offsetY = (y / ScreenMetrics.blockSize) + 2.25f * (angle == 0.0f ? -1.0f : 1.0f);
			}
			else {
				offsetX = (x / ScreenMetrics.blockSize) + 2.25f * (angle == (float) Math.PI / 2.0f ? 1.0f : -1.0f);
				offsetY = (y / ScreenMetrics.blockSize) + 0.75f * (angle == (float) Math.PI / 2.0f ? -1.0f : 1.0f);
			}
			
			// Same 1.5 by 4.5 box and placement as type 2; only density 1.5 and friction 0.6
			// differ.
			body = createBody(world, offsetX, offsetY, 1.5f, 4.5f,
				angle, 1.5f, 0.6f, 0.140625f, true, true);
			block = new PlainBlock2(ctx, body);
			block.getBody().setUserData(block);
			return block;
		default:
			return createDefault(ctx, type, x, y, angle, world);
		}
	}
	
	/**
	 * Makes a body at world position (x, y) with one newWidth by newHeight box that starts at the
	 * body origin, so (x, y) is a corner of the box, not its centre. The fixture gets category
	 * BIT_32 and user data 0x03.
	 */
	private static Body createBody(World world, float x, float y, float newWidth, float newHeight,
			float rotation, float density, float friction, float restitution, boolean dynamic, boolean reservative) {
		Body body;
		BodyDef def = new BodyDef();
		
		def.position.set(new Vec2(x, y));
		def.type = dynamic ? BodyType.DYNAMIC : BodyType.STATIC;
		
		def.angle = rotation;
		
		body = world.createBody(def);		
		
		FixtureDef fixtureDefinition = new FixtureDef();
		fixtureDefinition.density = density;
		fixtureDefinition.friction = friction;
		fixtureDefinition.restitution = restitution;
		fixtureDefinition.filter.categoryBits = Flags.BIT_32;
		
		fixtureDefinition.userData = 0x03;
		
		PolygonShape ps = new PolygonShape();
		
		float w = newWidth / 2.0f;
		float h = newHeight / 2.0f;
		
		ps.setAsBox(w, h, new Vec2(w, h), 0);
		fixtureDefinition.shape = ps;
		
		body.createFixture(fixtureDefinition);
		
		return body;
	}
	
	/**
	 * Builds an outline body from three fixtures that share one definition: a thin centre post, a
	 * bottom rail and a top rail. Type 7 is 1.5 by 3 and becomes a BrickBlock; any other type is
	 * 1.5 by 4.5 and becomes a PlainBlock. Unlike createBody, this sets no category bits.
	 */
	public static SuperBlock createDefault(Context ctx, int type, float x, float y, float angle, World world) {
		SuperBlock newBlock;
		
		BodyDef bodyDef = new BodyDef();
		
		float offsetX = 0;
		float offsetY = 0;
		
		float yBoxScale = 4.5f;
		
		// The position shift follows the same rule as in create, applied to these sizes.
		if (type == 0x07) {
			yBoxScale = 3.0f;
			
			if (angle == 0.0f || angle == (float) Math.PI) {
				offsetX = (x / ScreenMetrics.blockSize) + 0.75f * (angle == 0.0f ? -1.0f : 1.0f);
				offsetY = (y / ScreenMetrics.blockSize) + 1.50f * (angle == 0.0f ? -1.0f : 1.0f);
			}
			else {
				offsetX = (x / ScreenMetrics.blockSize) + 1.50f * (angle == (float) Math.PI / 2.0f ? 1.0f : -1.0f);
				offsetY = (y / ScreenMetrics.blockSize) + 0.75f * (angle == (float) Math.PI / 2.0f ? -1.0f : 1.0f);
			}
		}
		else {
			if (angle == 0.0f || angle == (float) Math.PI) {
				offsetX = (x / ScreenMetrics.blockSize) + 0.75f * (angle == 0.0f ? -1.0f : 1.0f);
				offsetY = (y / ScreenMetrics.blockSize) + 2.25f * (angle == 0.0f ? -1.0f : 1.0f);
			}
			else {
				offsetX = (x / ScreenMetrics.blockSize) + 2.25f * (angle == (float) Math.PI / 2.0f ? 1.0f : -1.0f);
				offsetY = (y / ScreenMetrics.blockSize) + 0.75f * (angle == (float) Math.PI / 2.0f ? -1.0f : 1.0f);
			}
		}
		
		
		bodyDef.position.set(new Vec2(offsetX, offsetY));
		bodyDef.type = BodyType.DYNAMIC;
		bodyDef.angle = angle;
		
		Body body = world.createBody(bodyDef);		
		
		FixtureDef fixtureDefinition = new FixtureDef();
		fixtureDefinition.density = 0.7f;
		fixtureDefinition.friction = 0.3f;
		fixtureDefinition.restitution = 0.1f;
		
		float xBoxScale = 1.5f;
		
		PolygonShape ps = new PolygonShape();
		
		float halfWidth = xBoxScale / 2.0f;
		float halfHeight = yBoxScale / 2.0f;
		
		// The post's half-width is 0.2 × 0.75 = 0.15, so the post is 0.3 wide, centred across the
		// box, and runs its full height.
		ps.setAsBox(0.2f * halfWidth, halfHeight, new Vec2(halfWidth, halfHeight), 0);
		fixtureDefinition.shape = ps;
		// User data tells the three parts apart: 0x01 is the post, 0x02 the bottom rail, and -1
		// the top rail.
		fixtureDefinition.userData = 0x01;
		fixtureDefinition.filter.maskBits = 0xFFFF;
		body.createFixture(fixtureDefinition);
		
		ps = new PolygonShape();
		// Bottom rail is 14.2% of the half-height thick; the top rail at 1.858 * halfHeight mirrors
		// it against the top edge.
		ps.setAsBox(halfWidth, 0.142f * halfHeight, new Vec2(halfWidth, 0.142f * halfHeight), 0);
		fixtureDefinition.shape = ps;
		fixtureDefinition.userData = 0x02;
		fixtureDefinition.filter.maskBits = 0xFFFF;
		body.createFixture(fixtureDefinition);
		
		ps = new PolygonShape();
		// For the 4.5-high box halfHeight is 2.25, so the bottom rail spans 0 to 0.639. The top
		// rail is centred at 4.18 and spans 3.861 to 4.5, ending on the top edge.
		ps.setAsBox(halfWidth, 0.142f * halfHeight, new Vec2(halfWidth, halfHeight * 1.858f), 0);
		fixtureDefinition.shape = ps;
		fixtureDefinition.userData = -1;
		fixtureDefinition.filter.maskBits = 0xFFFF;
		body.createFixture(fixtureDefinition);
		
		if (type == 0x07) {
			newBlock = new BrickBlock(ctx, body);
		}
		else {
			newBlock = new PlainBlock(ctx, body);
		}
		
		newBlock.getBody().setUserData(newBlock);
		
		return newBlock;
	}
}
