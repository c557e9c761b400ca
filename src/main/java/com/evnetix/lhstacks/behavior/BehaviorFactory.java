/*
 * Static factory methods that each build one concrete StageTrigger subclass and return it as the
 * base StageTrigger type, so a caller such as PatrolBehavior can queue a trigger without naming
 * its class. Each method is a single constructor call with no shared state, so they can be called
 * in any order.
 */
package com.evnetix.lhstacks.behavior;

import android.content.Context;
import android.graphics.RectF;

import com.evnetix.lhstacks.engine.gl.GameScene;

import org.jbox2d.common.Vec2;

/**
 * Factory for stage triggers. Some parameters are accepted but not forwarded: z and ttlMs in
 * createParticleBurst, and unused and ttlMs in createShatterEffect. The ctx and scene of
 * createHazard are also not forwarded.
 */
public class BehaviorFactory {
    /**
     * The returned ParticleBurstBehavior copies origin into its own Vec2, so the caller may reuse
     * or change its vector afterwards.
     */
    public static StageTrigger createParticleBurst( int numParticles, Vec2 origin, float force, int atlasId, int textureId, int z, long ttlMs ) {
        return new ParticleBurstBehavior( numParticles, origin, force, atlasId, textureId );
    }

    public static StageTrigger createShatterEffect( int numParticles, Vec2 origin, float force, int atlasId, int textureId, int unused, long ttlMs, boolean tinted ) {
        return new ShatterEffect( numParticles, origin, force, atlasId, textureId, tinted );
    }

    public static StageTrigger createRandomSpawn( long periodMs ) {
        return new RandomSpawnBehavior( periodMs );
    }

    public static StageTrigger createBombSpawner( long intervalMs, float spawnX ) {
        return new BombSpawner( intervalMs, spawnX );
    }

    public static StageTrigger createPeriodicSpin( long idleMs, long activeMs, long burstMs, int maxSpins ) {
        return new PeriodicSpinBehavior( idleMs, activeMs, burstMs, maxSpins );
    }

    public static StageTrigger createSpawnedPlatform( Context ctx, GameScene scene, float x, float y, float size ) {
        return new StaticBlock( ctx, scene, x, y, size );
    }

    /**
     * PatrolBehavior converts minX, maxX and width to pixels itself and keeps start by reference
     * rather than copying it.
     */
    public static StageTrigger createHazard( Context ctx, GameScene scene, Vec2 start, float width, float minX, float maxX ) {
        return new PatrolBehavior( start, width, minX, maxX );
    }

    /**
     * MarkerBar receives the RectF itself, so later edits to bounds by the caller reach the
     * trigger.
     */
    public static StageTrigger createRectEffect( RectF bounds ) {
        return new MarkerBar( bounds );
    }

    public static StageTrigger createBombDropper( long intervalMs ) {
        return new BombDropper( intervalMs );
    }

    public static StageTrigger createBatSpawner( long intervalMs ) {
        return new BouncingObjectSpawner( intervalMs );
    }

    public static StageTrigger createBoneBatSpawner( long intervalMs ) {
        return new FallingObjectSpawner( intervalMs );
    }
}
