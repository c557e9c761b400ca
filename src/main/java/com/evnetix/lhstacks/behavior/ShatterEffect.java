/*
 * Scatters a burst of small sprite shards from one point and, after a delay, lets the settled ones
 * drop out of the physics scene. The first onUpdate creates count Projectiles at origin with
 * random headings and spin, and records the spawn time. Later updates wait until delayMillis have
 * passed, release each shard that is no longer active, and then mark the trigger done, so every
 * update after that returns at once.
 */
package com.evnetix.lhstacks.behavior;

import android.content.Context;
import android.graphics.RectF;
import android.os.SystemClock;

import com.evnetix.lhstacks.blocks.Projectile;
import com.evnetix.lhstacks.engine.Dimensions;
import com.evnetix.lhstacks.engine.ScreenMetrics;
import com.evnetix.lhstacks.engine.gl.GameScene;
import com.evnetix.lhstacks.engine.gl.layer.SimpleLayer;

import java.util.ArrayList;

import org.jbox2d.common.Vec2;

class ShatterEffect extends StageTrigger {
	
	private int count;
	private Vec2 origin;
	private float force;
	private ArrayList shards;
	private boolean spawned;
	private int spriteStart;
	private int spriteCount;
	
	private long spawnTime;
	private long delayMillis;
	
	private final boolean tinted;
	
	ShatterEffect(int count, Vec2 origin, float force, int spriteStart, int spriteCount, boolean tinted) {
		super();
		spawned = false;
		shards = new ArrayList();
		spawnTime = 0;
		this.tinted = tinted;
		this.count = count;
		this.origin = new Vec2(origin);
		this.force = force;
		this.spriteStart = spriteStart;
		this.spriteCount = spriteCount;
		
		// Shards are released 8000 ms after they spawn.
		delayMillis = 8000;
	}
	
	@Override
	public void onUpdate(Context ctx, GameScene scene) {
		if (isDone()) {
			return;
		}
		
		if (!spawned) {
			for (int i = 0; i < count; i++) {
				double heading = 2.0 * Math.PI * Math.random();
				// The heading is scaled to length 0.25, so every shard starts at the same speed in
				// a random direction.
				Vec2 direction = new Vec2(
						(float)(0.25 * Math.cos(heading)), 
						(float)(0.25 * Math.sin(heading)));
				
				float rotationSpd = (float)(0.25 * Math.random());
				
				RectF rect = new RectF(origin.x * ScreenMetrics.pixelScaleX, 
						origin.y * ScreenMetrics.pixelScaleY, 
						origin.x * ScreenMetrics.pixelScaleX + ScreenMetrics.blockSize * 0.17999999f,
						origin.y * ScreenMetrics.pixelScaleY + ScreenMetrics.blockSize * 0.17999999f);
				
				// Only the rect's size reaches the layer; origin is passed to the Projectile
				// separately.
				rect.offsetTo(0, 0);
				
				
				SimpleLayer squareLayer = new SimpleLayer(rect,
						Dimensions.screenHeightRef, ctx.getResources(), spriteStart, spriteCount, 2);
				
				if (tinted) {
					squareLayer.setColor(0.5f, 1.3f, 0.4f);
				}
				
				Projectile shard = new Projectile(ctx, scene, squareLayer, origin, direction, rotationSpd);
				
				shards.add(shard);
			}
			
			// elapsedRealtime is monotonic, so changes to the wall clock neither shorten nor
			// stretch the delay.
			spawnTime = SystemClock.elapsedRealtime();
			spawned = true;
		}
		else {
			// after X seconds and the shards are @ rest, 
			// disable their collision bits and add an impulse.
			if (SystemClock.elapsedRealtime() - spawnTime > delayMillis) {
				for (int i = 0; i < shards.size(); i++) {
					Projectile shard = (Projectile) shards.get(i);
					// A shard that is still active when the delay ends is left as it is, and
					// because markDone follows, it is never visited again.
					if (!shard.isActive()) {
						// A zero mask makes the first fixture collide with nothing, so the upward
						// impulse lets it fall out of the scene. Setting the filter again flags
						// the contacts it has, so they end too.
						shard.getBody().getFixtureList().m_filter.maskBits = (short)0;
						shard.getBody().getFixtureList().setFilterData(shard.getBody().getFixtureList().getFilterData());
						// Impulse strength varies per shard, between 0.08 and 0.16.
						shard.getBody().applyLinearImpulse(
								new Vec2(0.0f, -0.08f - 0.08f * (float)(Math.random())),
								shard.getBody().getWorldCenter());
					}
				}
				
				markDone();
			}
		}
	}

	@Override
	public void onStart(Context ctx, GameScene scene) {
	}

}
