/*
 * Spawns bats at both screen edges and drives them with forces each frame while the scene is in
 * stage 1. Each onStart call rebuilds the tracked list: sprites whose isActive() is true are
 * dropped, and the rest get a steady push, an occasional small vertical nudge, and a back-kick
 * when nearly stopped. It then spawns a new batch when spawnInterval has elapsed since the last
 * one. The shared lastImpulse timer limits kicks across the whole group, not per bat.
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
 * A StageTrigger that spawns bats from both sides at an interval and keeps pushing the live ones,
 * kicking slow ones back now and then.
 */
public class BouncingObjectSpawner extends StageTrigger {
	private long spawnInterval = 200;
	private long lastSpawn = -1;
	/**
	 * Holds DirectedSprite objects and is replaced by a fresh list on every stage-1 onStart call.
	 */
	private ArrayList bodies = new ArrayList();
	/**
	 * Shared by all bats, so at most one kick happens per 700 ms across the whole list.
	 */
	private long lastImpulse = SystemClock.elapsedRealtime();
	
	public BouncingObjectSpawner(long intervalMs) {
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
					// The horizontal push is twice getDirection(), and the vertical force is -9.8
					// times the body's mass. Both are applied at the centre of mass, so the body
					// gets no spin.
					body.getBody().applyForce(new Vec2(body.getDirection() * 2.0f, -9.8f * body.getBody().getMass()), body.getBody().getWorldCenter());
					// About a 25% chance per call of a vertical impulse in [-0.25, 0.25).
					if (Math.random() > 0.75) {
						float yImp = (float)(Math.random() * 0.5 - 0.25);
						body.getBody().applyLinearImpulse(new Vec2(0, yImp), body.getBody().getWorldCenter());
					}
					// Kicks only a nearly still bat (speed under 0.1), with an 80% chance, and
					// only if 700 ms have passed since any kick.
					if (Math.random() > 0.2 && body.getBody().getLinearVelocity().length() < 0.1f && SystemClock.elapsedRealtime() - lastImpulse > 700) {
						lastImpulse = SystemClock.elapsedRealtime();
						// The vertical kick is in (-0.75, 0.25], and the horizontal kick opposes
						// getDirection() with a magnitude up to 1.8.
						float yImp = (float)(-Math.random() + (0.25));
						float xImp = (float)((-body.getDirection() * Math.random()) * 1.8f);
						body.getBody().applyLinearImpulse(new Vec2(xImp, yImp), body.getBody().getWorldCenter());
					}
				}
			}
			bodies = nextBodies;
			
			if (SystemClock.elapsedRealtime() - lastSpawn >= spawnInterval) {
				lastSpawn = SystemClock.elapsedRealtime();
				
				// Gives up to five bats per batch. The count is 0 only when the random draw is
				// exactly zero.
				int numBats = (int)Math.ceil(Math.random() * 5);
				for (int i = 0; i < numBats; i++) {
					// y is spread over one view height and shifted by minus the score, so the band
					// follows the score.
					float y = (float)Math.random() * ScreenMetrics.viewHeight - (float)gameScene.score;
					DirectedSprite anim = null;
					if (Math.random() < 0.5) {
						// Bats made at the left edge (x -3.9) get direction true, and those at the
						// right edge (9.25) get false. The last argument is false here, unlike
						// FallingObjectSpawner.
						anim = BodyFactory.createBat(context, gameScene, -3.8999999f, y, 2.6f, false);
						anim.setDirection(true);
					} else {
						anim = BodyFactory.createBat(context, gameScene, 9.25f, y, 2.6f, false);
						anim.setDirection(false);
					}
					// The sound plays only when persisted flag 4 is set, at a random volume in [0,
					// 1).
					if (Persistence.getBoolean(4)) {
						SoundEffects.playSoundVolume(context, 30, (float)(Math.random()));
					}
					bodies.add(anim);
				}
			}
		}
	}
}
