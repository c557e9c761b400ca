package com.evnetix.lhstacks.behavior;

import android.content.Context;
import android.graphics.RectF;

import com.evnetix.lhstacks.engine.gl.GameScene;

import org.jbox2d.common.Vec2;

/**
 * Factory for stage triggers. Some parameters are accepted but not forwarded: z and ttlMs in
 * createParticleBurst, and unused and ttlMs in createLoopingParticleBurst. The ctx and scene of
 * createHazard are also not forwarded.
 */
public class BehaviorFactory {
    public static StageTrigger createParticleBurst( int numParticles, Vec2 direction, float force, int atlasId, int textureId, int z, long ttlMs ) {
        // ParticleBurstBehavior fixes its own 8-second lifetime, so ttlMs has no effect.
        return new ParticleBurstBehavior( numParticles, direction, force, atlasId, textureId );
    }

    public static StageTrigger createLoopingParticleBurst( int numParticles, Vec2 direction, float force, int atlasId, int textureId, int unused, long ttlMs, boolean loop ) {
        return new ShatterEffect( numParticles, direction, force, atlasId, textureId, loop );
    }

    public static StageTrigger createRandomSpawn( long periodMs ) {
        return new RandomSpawnBehavior( periodMs );
    }

    public static StageTrigger createTimedEvent( long durationMs, float spawnChance ) {
        return new BombSpawner( durationMs, spawnChance );
    }

    public static StageTrigger createPeriodicSpin( long idleMs, long activeMs, long burstMs, int maxSpins ) {
        return new PeriodicSpinBehavior( idleMs, activeMs, burstMs, maxSpins );
    }

    public static StageTrigger createSpawnedPlatform( Context ctx, GameScene scene, float startTimeS, float spawnX, float spawnY ) {
        return new StaticBlock( ctx, scene, startTimeS, spawnX, spawnY );
    }

    public static StageTrigger createHazard( Context ctx, GameScene scene, Vec2 start, float width, float minX, float maxX ) {
        return new PatrolBehavior( start, width, minX, maxX );
    }

    public static StageTrigger createRectEffect( RectF bounds ) {
        return new MarkerBar( bounds );
    }

    public static StageTrigger createEvent( long timeMs ) {
        return new BombDropper( timeMs );
    }

    public static StageTrigger createDelay( long intervalMs ) {
        return new BouncingObjectSpawner( intervalMs );
    }

    public static StageTrigger createTimer( long seqId ) {
        return new FallingObjectSpawner( seqId );
    }
}
