/*
 * Trigger that alternates a quiet phase with an active one. During the active phase it plays a
 * sound, ticks the scene layers, may vibrate, and drops spinning stones at irregular gaps.
 * phaseStart marks the start of the current phase and bursting tells which phase it is, all driven
 * from onStart.
 */
package com.evnetix.lhstacks.behavior;

import android.content.Context;
import android.os.SystemClock;

import com.evnetix.lhstacks.blocks.BodyFactory;
import com.evnetix.lhstacks.engine.Persistence;
import com.evnetix.lhstacks.engine.gl.GameScene;
import com.evnetix.lhstacks.engine.music.SoundEffects;

public class PeriodicSpinBehavior extends StageTrigger {
    private long periodMs = 2000L;
    private long activeMs = 1000L;
    private int maxSpins = 10;
    private long phaseStart = -1L;
    private long lastImpulseTime = -1L;
    private long burstStart = -1L;
    private int direction = 5;
    private boolean bursting = false;
    private long burstInterval = 300L;
    private boolean soundPlayed = false;

    public PeriodicSpinBehavior( long idleMs, long activeMs, long burstInterval, int maxSpins ) {
        this.burstInterval = burstInterval;
        this.activeMs = activeMs;
        // For example, idle 2000 and active 1000 give a period of 3000, so bursts run from 2 to 3
        // s, 5 to 6 s, and so on.
        this.periodMs = idleMs + activeMs;
        this.maxSpins = maxSpins;
    }

    @Override
    public void onStart( Context ctx, GameScene scene ) {
        if ( this.phaseStart == -1L ) {
            // Backdating by activeMs makes the first burst start idleMs after the first call, as
            // if an active phase had just ended.
            this.phaseStart = SystemClock.elapsedRealtime() - this.activeMs;
        }
        else if ( this.bursting ) {
            // At the end of the burst, the sound stops, the layers refresh and soundPlayed resets
            // for the next burst.
            if ( SystemClock.elapsedRealtime() - this.phaseStart >= this.activeMs ) {
                this.bursting = false;
                SoundEffects.stopSound( 0 );
                scene.refreshLayers();
                this.soundPlayed = false;
            }
            else if ( SystemClock.elapsedRealtime() - this.burstStart >= this.burstInterval ) {
                // Sound, layer tick and vibration happen once per burst; persisted flags 4 and 6
                // gate the sound and the vibration.
                if ( !this.soundPlayed ) {
                    if ( Persistence.getBoolean( 4 ) ) {
                        SoundEffects.playSoundAtFullVolume( ctx, 0 );
                    }
                    scene.tickLayers( 30001 );
                    if ( Persistence.getBoolean( 6 ) ) {
                        SoundEffects.vibrate( ctx, this.activeMs );
                    }
                    this.soundPlayed = true;
                }
                this.direction *= -1;
                // The threshold is re-rolled on every call as a random part of activeMs / 4
                // (integer division); activeMs 1000 gives 0 to 250 ms.
                if ( this.lastImpulseTime == -1L || SystemClock.elapsedRealtime() - this.lastImpulseTime > (( this.activeMs / 4 ) * Math.random() ) ) {
                    BodyFactory.createFallingStone( ctx, scene, 0.25f, 0.1f, scene.timeline.getWorld() ).getBody().applyAngularImpulse( (float)( 10.0d * ( Math.random() - 0.5d ) ) );
                    this.lastImpulseTime = SystemClock.elapsedRealtime();
                }
            }
        }
        else if ( SystemClock.elapsedRealtime() - this.phaseStart >= this.periodMs ) {
            this.phaseStart = SystemClock.elapsedRealtime();
            this.burstStart = SystemClock.elapsedRealtime();
            this.bursting = true;
        }
    }

    @Override
    public void onUpdate( Context ctx, GameScene scene ) {
    }
}
