/*
 * Small dynamic physics block spawned at a scaled position, drawn by the given layer. createBody
 * builds the body through SuperBlock.createBody with a random angle. The constructor then narrows
 * the collision filter, applies the spin and push impulses, and stores itself as the body's user
 * data.
 */
package com.evnetix.lhstacks.blocks;

import android.content.Context;
import android.graphics.RectF;

import com.evnetix.lhstacks.engine.Flags;
import com.evnetix.lhstacks.engine.ScreenMetrics;
import com.evnetix.lhstacks.engine.gl.GameScene;
import com.evnetix.lhstacks.engine.gl.layer.Layer;
import com.evnetix.lhstacks.objects.stack.SuperBlock;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;

public class Projectile extends SpriteBody {

	public int kind = 0;

	public Projectile(Context context, GameScene scene, Layer r, Vec2 position, Vec2 v, float w) {
		super(context, createBody(context, scene, position), r);

		// Only the first fixture is changed; SuperBlock.createBody adds exactly one. A contact
		// also needs the other fixture's mask to include BIT_16.
		this.getBody().getFixtureList().m_filter.categoryBits = Flags.BIT_16;
		this.getBody().getFixtureList().m_filter.maskBits = Flags.BIT_8 | Flags.BIT_4;

		// The linear impulse acts at the centre of mass, so only w sets the spin.
		this.getBody().applyAngularImpulse(w);
		this.getBody().applyLinearImpulse(v, this.getBody().getWorldCenter());

		this.getBody().setUserData(this);
	}

	private static Body createBody(Context context, GameScene scene, Vec2 position) {
		// Box is 0.18 square with x scaled by 10 and y by heightUnit.
		RectF bounds = new RectF(position.x * 10, position.y * ScreenMetrics.heightUnit, position.x * 10 + 0.17999999f, position.y * ScreenMetrics.heightUnit + 0.17999999f);

		// Density 1, friction 0.5, restitution 0.3; the angle is random in [-0.5, 0.5) radians.
		return SuperBlock.createBody(scene.timeline.getWorld(), 1.0f, 0.5f, 0.3f, bounds.left, bounds.top, bounds.width(), bounds.height(), (float) Math.random() - 0.5f);
	}

}
