/*
 * Spawns bats at both screen edges and pushes the live ones while the scene is in stage 1. Each
 * onStart call drops tracked sprites whose isActive() is true. The rest get a constant force and
 * an occasional vertical nudge. The call then spawns up to five bats once spawnInterval has
 * elapsed, playing one of two sounds for each bat when the persisted flag allows.
 */
package com.evnetix.lhstacks.behavior;

import android.content.Context;
import android.os.SystemClock;

import com.evnetix.lhstacks.blocks.BodyFactory;
import com.evnetix.lhstacks.blocks.DirectedSprite;
import com.evnetix.lhstacks.engine.Persistence;
import com.evnetix.lhstacks.engine.ScreenMetrics;
import com.evnetix.lhstacks.engine.gl.GameScene;
import com.evnetix.lhstacks.engine.music.SoundEffects;

import java.util.ArrayList;

import org.jbox2d.common.Vec2;

/**
 * A StageTrigger that spawns bats from both sides at an interval and keeps pushing the live ones.
 */
public class FallingObjectSpawner extends StageTrigger {
	private long spawnInterval = 200;
	private long lastSpawn = -1;
	/**
	 * Holds DirectedSprite objects and is rebuilt on each stage-1 onStart call.
	 */
	private ArrayList bodies = new ArrayList();
	
	public FallingObjectSpawner(long intervalMs) {
		super();
		
		spawnInterval = intervalMs;
		lastSpawn = SystemClock.elapsedRealtime();
	}
	
	@Override
	public void onUpdate(Context context, GameScene gameScene) {
		
	}
	
	@Override
	public void onStart(Context context, GameScene gameScene) {
		if (gameScene.stage == 1) {
			ArrayList nextBodies = new ArrayList();
			for (int i = 0; i < bodies.size(); i++) {
				DirectedSprite body = (DirectedSprite)bodies.get(i);
				if (body.isActive()) {
					// we don't have to keep anything in the buffer
				} else {
					nextBodies.add(body);
					// The horizontal force equals getDirection(), half the push
					// BouncingObjectSpawner uses, and the vertical force is -9.8 times the mass.
					body.getBody().applyForce(new Vec2(body.getDirection(), -9.8f * body.getBody().getMass()), body.getBody().getWorldCenter());
					// About a 25% chance per call of a vertical impulse in [-0.25, 0.25). This
					// spawner has no slow-bat kick.
					if (Math.random() > 0.75) {
						float yImp = (float)(Math.random() * 0.5 - 0.25);
						body.getBody().applyLinearImpulse(new Vec2(0, yImp), body.getBody().getWorldCenter());
					}
				}
			}
			bodies = nextBodies;
			
			if (SystemClock.elapsedRealtime() - lastSpawn >= spawnInterval) {
				lastSpawn = SystemClock.elapsedRealtime();
				
				int numBats = (int)Math.ceil(Math.random() * 5);
				for (int i = 0; i < numBats; i++) {
					// y spans one view height, offset by minus the score.
					float y = (float)Math.random() * ScreenMetrics.viewHeight - (float)gameScene.score;
					DirectedSprite anim = null;
					if (Math.random() < 0.5) {
						// The last argument is true here, unlike BouncingObjectSpawner, and the
						// spawn edges are the same (-3.9 left, 9.25 right).
						anim = BodyFactory.createBat(context, gameScene, -3.8999999f, y, 2.6f, true);
						anim.setDirection(true);
					} else {
						anim = BodyFactory.createBat(context, gameScene, 9.25f, y, 2.6f, true);
						anim.setDirection(false);
					}
					if (Persistence.getBoolean(4)) {
						// The sound is picked between ids 28 and 29 with even odds, at a random
						// volume.
						if (Math.random() < 0.5) {
							SoundEffects.playSoundVolume(context, 28, (float)(Math.random()));
						} else {
							SoundEffects.playSoundVolume(context, 29, (float)(Math.random()));
						}
					}
					bodies.add(anim);
				}
			}
		}
	}
}
