/*
 * Trigger that launches a block from one of two x positions at roughly a fixed period. The first
 * onStart call only records the time; each later call fires once nextInterval has passed, then
 * re-rolls the interval.
 */
package com.evnetix.lhstacks.behavior;

import android.content.Context;
import android.os.SystemClock;

import com.evnetix.lhstacks.blocks.BodyFactory;
import com.evnetix.lhstacks.engine.ScreenMetrics;
import com.evnetix.lhstacks.engine.gl.GameScene;
import com.evnetix.lhstacks.engine.music.SoundEffects;

class RandomSpawnBehavior extends StageTrigger {
    private long lastSpawnTime = -1;
    private long nextInterval;
    private long baseInterval;

    RandomSpawnBehavior( long intervalMs ) {
        this.baseInterval = intervalMs;
        this.nextInterval = this.baseInterval;
    }

    @Override
    public void onStart( Context ctx, GameScene scene ) {
        if ( this.lastSpawnTime == -1 ) {
            this.lastSpawnTime = SystemClock.elapsedRealtime();
        }
        else if ( SystemClock.elapsedRealtime() - this.lastSpawnTime >= this.nextInterval ) {
            this.lastSpawnTime = SystemClock.elapsedRealtime();
            // The next interval is the base plus up to 500 ms either way; for example, base 3000
            // gives about 2500 to 3500 ms.
            this.nextInterval = this.baseInterval + ((long)( 1000.0d * ( Math.random() - 0.5d ) ) );
            // A random height within physicsScaleY, shifted down by scene.score.
            float spawnY = ( (float) Math.random() * ScreenMetrics.physicsScaleY ) - ((float) scene.score );
            SoundEffects.playSoundAtFullVolume( ctx, 14 );
            // Each spawn has an equal chance of either launch x.
            if ( Math.random() < 0.5d ) {
                BodyFactory.createLaunchedBlock( ctx, scene, -1.5f, spawnY, 2.5f );
            }
            else {
                BodyFactory.createLaunchedBlock( ctx, scene, 8.5f, spawnY, 2.5f );
            }
        }
    }

    @Override
    public void onUpdate( Context ctx, GameScene scene ) {
    }    	
}
