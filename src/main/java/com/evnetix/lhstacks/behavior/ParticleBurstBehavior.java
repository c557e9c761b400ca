/*
 * Trigger that scatters a set number of Projectile particles from one point, then releases them
 * after eight seconds. The first onStart call builds every particle at once and records the start
 * time; later calls do nothing until lifetime has passed. It then drops collisions for each
 * particle that reports inactive, gives it a downward push and marks the trigger done, after which
 * onStart does nothing. onUpdate is empty, so all the work happens in onStart.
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

class ParticleBurstBehavior extends StageTrigger {
    private boolean started = false;
    private int count = 0;
    private ArrayList particles = new ArrayList();
    private long startTime = 0L;
    private Vec2 origin = null;
    private float speed = 0.0f;
    private int textureId = 0;
    private int textureVariant = 0;
    private long lifetime = 0;

    ParticleBurstBehavior( int count, Vec2 origin, float speed, int textureId, int textureVariant ) {
        this.count = count;
        this.origin = new Vec2( origin );
        this.speed = speed;
        this.textureId = textureId;
        this.textureVariant = textureVariant;
        // Fixed at 8000 ms; onStart releases the particles on the first call after more than this
        // much time has passed since they were built.
        this.lifetime = 8000L;
    }

    @Override
    public void onStart( Context ctx, GameScene scene ) {
        if ( !isDone() ) {
            if ( !this.started ) {
                for ( int i = 0; i < this.count; i++ ) {
                    // One random heading, so every particle starts at 0.25 in its own direction.
                    double heading = 2.0d * Math.PI * Math.random();
                    Vec2 vel = new Vec2(( float )( 0.25d * Math.cos( heading ) ), (float)( 0.25d * Math.sin( heading ) ) );
                    // Random spin in the range 0 to 0.25, passed to each Projectile along with its
                    // velocity.
                    float turn = (float)( Math.random() * 0.25d );
                    // Each side is 0.18 world units in pixels, and physicsScaleX sets the height
                    // too. offsetTo then moves the rect to (0, 0), so only its size reaches the
                    // layer.
                    RectF bounds = new RectF( this.origin.x * ScreenMetrics.pixelScaleX, this.origin.y * ScreenMetrics.pixelScaleY, ( this.origin.x * ScreenMetrics.pixelScaleX ) + ( 0.17999999f * ScreenMetrics.physicsScaleX ), ( this.origin.y * ScreenMetrics.pixelScaleY ) + ( 0.17999999f * ScreenMetrics.physicsScaleX ) );
                    bounds.offsetTo( 0.0f, 0.0f );
                    this.particles.add( new Projectile( ctx, scene, new SimpleLayer( bounds, Dimensions.screenHeightRef, ctx.getResources(), this.textureId, this.textureVariant, 2 ), this.origin, vel, turn ) );
                }
                this.startTime = SystemClock.elapsedRealtime();
                this.started = true;
            }
            else if ( SystemClock.elapsedRealtime() - this.startTime > this.lifetime ) {
                for ( int i = 0; i < this.particles.size(); i++ ) {
                    Projectile part = ( Projectile ) this.particles.get( i );
                    if ( !part.isActive() ) {
                        // With mask 0 the particle collides with nothing from now on.
                        part.getBody().getFixtureList().m_filter.maskBits = 0;
                        // Setting the filter again flags the contacts it has, so they end too.
                        part.getBody().getFixtureList().setFilterData(part.getBody().getFixtureList().getFilterData());
                        // The y impulse is random between -0.16 and -0.08, so each released
                        // particle is pushed toward negative y with its own strength.
                        part.getBody().applyLinearImpulse( new Vec2( 0.0f, -0.08f - ( 0.08f * ( ( float ) Math.random() ) ) ), part.getBody().getWorldCenter() );
                    }
                }
                markDone();
            }
        }
    }

    @Override
    public void onUpdate( Context ctx, GameScene scene ) {
    }    	
}
