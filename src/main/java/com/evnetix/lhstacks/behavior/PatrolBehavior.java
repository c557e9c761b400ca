/*
 * Trigger that drives a patrolling dragon enemy: a physics body with a sprite layer that walks
 * between two horizontal bounds and looks ahead with raycasts for SuperBlock blocks. When it sees
 * one, it walks up to it, breathes a fire effect at it and destroys it after three seconds.
 * onStart is the tick. On its first call it builds the sprite and the body. After that, every 50
 * ms, it casts the look-ahead rays into targetBlock and passes control to the handler for the
 * current state. The handlers move the body and call setState, which restarts the state timer,
 * clears stuck tracking, tears down any fire left from an attack state, and starts the new state's
 * animation, impulse and sound.
 */
package com.evnetix.lhstacks.behavior;

import android.content.Context;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.Log;

import com.evnetix.lhstacks.R;
import com.evnetix.lhstacks.graphics.FireLineEmitter;
import com.evnetix.lhstacks.graphics.characters.DragonSequences;
import com.evnetix.lhstacks.graphics.characters.DragonSprite;
import com.evnetix.lhstacks.blocks.LightSprite;
import com.evnetix.lhstacks.objects.stack.PlainBlock2;
import com.evnetix.lhstacks.objects.stack.SuperBlock;
import com.evnetix.lhstacks.engine.Dimensions;
import com.evnetix.lhstacks.engine.Flags;
import com.evnetix.lhstacks.engine.Persistence;
import com.evnetix.lhstacks.engine.ScreenMetrics;
import com.evnetix.lhstacks.engine.gl.ActivityGLESLevel;
import com.evnetix.lhstacks.engine.gl.GameScene;
import com.evnetix.lhstacks.engine.gl.layer.FadeLayer;
import com.evnetix.lhstacks.engine.gl.layer.StateLayer;
import com.evnetix.lhstacks.engine.music.SoundEffects;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;

public class PatrolBehavior extends StageTrigger {
    /**
     * Set by the first onStart once the sprite and body exist; setState and every handler assume
     * both are present.
     */
    private boolean initialized = false;
    /**
     * Current state, 0 to 7: walk left or right (0, 1), approach a target left or right (2, 3),
     * attack left or right (4, 5), idle after sparing a block left or right (6, 7); idle states
     * keep the facing of the attack before them.
     */
    private int state = 0;
    /**
     * True exactly while fireEffect holds a live FireLineEmitter; every path that stops the fire
     * clears both together.
     */
    private boolean fireActive = false;
    /**
     * Minimum milliseconds between raycast-and-dispatch ticks in onStart; calls that come sooner
     * do nothing.
     */
    private long checkInterval = 50L;
    private long lastCheckTime = 0L;
    private long fireStartTime = -1L;
    private long stateStartTime = 0L;
    /**
     * Time the body was first seen with horizontal speed under 0.1, or -1 when it is not stuck;
     * setState resets it, so each state counts its own 2.5 s.
     */
    private long stuckSince = -1L;
    private DragonSprite sprite = null;
    private LightSprite body = null;
    private Vec2 startPosition = null;
    private float width = 1.0f;
    private float height = 1.0f;
    /**
     * Patrol edges in screen pixels, compared against the body's center scaled by physicsScaleX.
     */
    private int leftBound = 0;
    private int rightBound = 0;
    /**
     * Horizontal reach in pixels, equal to the sprite width; it extends the look-ahead ray past a
     * bound and also sets the attack distance.
     */
    private int reachRange = 0;
    private FireLineEmitter fireEffect = null;
    private GroundRayCallback rayCallback = new GroundRayCallback();
    /**
     * Block found by the latest look-ahead raycast, or null; refreshed on every 50 ms tick before
     * the state handler runs.
     */
    private SuperBlock targetBlock = null;
    /**
     * Block chosen when an approach or attack began; an attack goes on only while targetBlock is
     * still this same block.
     */
    private SuperBlock lastTarget = null;

    /**
     * Builds the dynamic, non-rotating body with two fixtures and wraps it with the given layer in
     * a LightSprite, which also becomes the body's user data.
     */
    private LightSprite createBody( Context ctx, GameScene scene, StateLayer stateLayer, Vec2 startPos ) {
        BodyDef def = new BodyDef();
        // x is multiplied by 10 and y by physicsScaleY; attackLeft divides a world center by the
        // same factors to get a burst origin.
        def.position.set( new Vec2( startPos.x * 10.0f, startPos.y * ScreenMetrics.physicsScaleY ) );
        def.type = BodyType.DYNAMIC;
        def.angle = 0.0f;
        def.fixedRotation = true;
        def.linearDamping = 0.1f;
        def.angularDamping = 0.3f;
        Body body = scene.timeline.getWorld().createBody( def );
        FixtureDef fix = new FixtureDef();
        fix.density = 0.1f;
        fix.friction = 0.1f;
        fix.restitution = 0.2f;
        PolygonShape shape = new PolygonShape();
        // The half extents equal the center offset, so the box spans from the body origin to
        // (width, height) / physicsScaleX. For example, width 480 at scale 100 gives a box from 0
        // to 4.8 in x.
        shape.setAsBox( ( this.width / ( ScreenMetrics.physicsScaleX * 2.0f ) ), ( this.height / ( ScreenMetrics.physicsScaleX * 2.0f ) ), new Vec2( ( this.width / ( ScreenMetrics.physicsScaleX * 2.0f ) ), ( this.height / ( ScreenMetrics.physicsScaleX * 2.0f ) ) ), 0.0f );
        // With mask 0, this outline box collides with nothing; it only gives the body its size and
        // mass.
        fix.filter.maskBits = 0;
        fix.shape = shape;
        fix.userData = 3;
        body.createFixture( fix );
        // The same FixtureDef is reused. createFixture has already copied the first fixture's
        // values, so the new shape, filter and userData apply only to this smaller box, which
        // keeps the same density, friction and restitution.
        PolygonShape shape2 = new PolygonShape();
        shape2.setAsBox( ( ( this.width * 0.427f ) * 0.5f ) / ScreenMetrics.physicsScaleX, ( this.height * 0.405f ) / ScreenMetrics.physicsScaleX, new Vec2( ( this.width * 0.687f ) / ScreenMetrics.physicsScaleX, ( this.height * 0.585f ) / ScreenMetrics.physicsScaleX ), 0.0f );
        // This inner box is the only part that collides, and only with fixtures in categories
        // BIT_8 or BIT_4.
        fix.filter.maskBits = ( Flags.BIT_8 | Flags.BIT_4 );
        fix.shape = shape2;
        fix.userData = -1;
        body.createFixture( fix );
        LightSprite sprite = new LightSprite( ctx, body, stateLayer );
        body.setUserData( sprite );
        return sprite;
    }

    private int getRightBound() {
        return this.rightBound;
    }

    private int getLeftBound() {
        return this.leftBound;
    }

    /**
     * Every state change goes through here, so the state timer restarts, stuck tracking clears,
     * and horizontal speed drops to zero while vertical speed is kept.
     */
    final void setState( int newState, GameScene scene, Context ctx ) {
        this.stateStartTime = SystemClock.elapsedRealtime();
        this.stuckSince = -1;
        this.body.getBody().setLinearVelocity( new Vec2( 0.0f, this.body.getBody().getLinearVelocity().y ) );
        // this.state still holds the old state at this point, so leaving either attack state stops
        // a running fire; the new state is stored only at the end so the switch can test the old
        // one.
        if ( ( this.state == 4 || this.state == 5 ) && this.fireActive ) {
            this.fireEffect.setEnabled( false );
            this.fireEffect.markDone();
            this.fireEffect = null;
            this.fireActive = false;
        }
        switch ( newState ) {
            case 0: // walking left
                this.sprite.setState( 1 );
                // When coming out of an attack, the fire-end sequence plays before the walk;
                // otherwise the walk state is set directly.
                if ( this.state == 4 || this.state == 5 ) {
                    this.sprite.setSequence( DragonSequences.fireEndSequence, 1 );    
                }
                else {
                    this.sprite.setState( 1 );    
                }
                this.sprite.setFlipped( false );
                // The walking states add a 0.2 impulse in their direction on top of the zeroed
                // speed; the patrol handlers then keep pushing with force.
                this.body.getBody().applyLinearImpulse( new Vec2( -0.2f, 0.0f ), this.body.getBody().getWorldCenter() );
                SoundEffects.stopSound( 13 );
                break;
            case 1: // walking right
                this.sprite.setState( 1 );
                if ( this.state == 4 || this.state == 5 ) {
                	this.sprite.setSequence( DragonSequences.fireEndSequence, 1 );    
                }
                else {
                	this.sprite.setState( 1 );    
                }
                this.sprite.setFlipped( true );
                this.body.getBody().applyLinearImpulse( new Vec2( 0.2f, 0.0f ), this.body.getBody().getWorldCenter() );
                SoundEffects.stopSound( 13 );
                break;
            case 2: // left - approaching
                if ( this.state != 4 && this.state != 5 ) {
                    // The approach sound plays only when persisted flag 4 is set, and only when
                    // the previous state was not an attack.
                    if ( Persistence.getBoolean( 4 ) ) {
                      SoundEffects.playSound( ctx, 12 );
                    }
                    this.sprite.setState( 2 );    
                }
                else {
                	this.sprite.setSequence( DragonSequences.fireEndSequence, 2 );    
                }
                this.sprite.setFlipped( false );
                SoundEffects.stopSound( 13 );
                break;
            case 3: // right - approaching
                if ( this.state != 4 && this.state != 5 ) {
                    if ( Persistence.getBoolean( 4 ) ) {
                      SoundEffects.playSound( ctx, 12 );
                    }
                    this.sprite.setState( 2 );    
                }
                else {
                	this.sprite.setSequence( DragonSequences.fireEndSequence, 2 );    
                }
                this.sprite.setFlipped( true );
                SoundEffects.stopSound( 13 );
                break;
            case 4: // left - attacking
                ((ActivityGLESLevel) ctx ).getGlView().postDelayed( new DelayedSoundTask( ctx ), 800L );
                this.sprite.setSequence( DragonSequences.fireStartSequence, 6 );
                this.sprite.setFlipped( false );
                // Runs once now with stateStartTime just reset; callers set lastTarget to
                // targetBlock first, so this call does not switch state before the assignment at
                // the end.
                attackLeft( scene, ctx );
                break;
            case 5: // right - attacking
                ((ActivityGLESLevel) ctx ).getGlView().postDelayed( new DelayedSoundTaskAlt( ctx ), 800L );
                this.sprite.setSequence( DragonSequences.fireStartSequence, 6 );
                this.sprite.setFlipped( true );
                attackRight( scene, ctx );
                break;
            case 6: // left - idle
                SoundEffects.stopSound( 13 );
                // Idle waits out the fire-end sequence; idleLeft and idleRight leave this state
                // once the sprite reports state 1.
                this.sprite.setSequence( DragonSequences.fireEndSequence, 1 );
                break;
            case 7: // right - idle
                SoundEffects.stopSound( 13 );
                this.sprite.setSequence( DragonSequences.fireEndSequence, 1 );
                break;
        }
        this.state = newState;    	
    }
    
    /**
     * The edges and width are converted to pixels with pixelScaleX. For example, width 1.0 at
     * pixelScaleX 480 gives width 480, height 350 (0.73 of width) and reachRange 480.
     */
    public PatrolBehavior( Vec2 pos, float desiredWidth, float leftEdge, float rightEdge ) {
        this.leftBound = ((int) ( leftEdge * ScreenMetrics.pixelScaleX ) );
        this.rightBound = ((int) ( rightEdge * ScreenMetrics.pixelScaleX ) );
        this.startPosition = pos;
        this.width = desiredWidth * ScreenMetrics.pixelScaleX;
        this.height = this.width * 0.73f;
        this.reachRange = ((int) ( this.width * 1.0f ) );
        this.stateStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onStart( Context ctx, GameScene scene ) {
        // Runs before the first setup, and afterwards only while body.isActive() is false; a call
        // after setup that finds the body active marks the trigger done instead.
        if ( !this.initialized || ( this.body != null && !this.body.isActive() ) ) {
            if ( !this.initialized ) {
                // The sprite layer is sized in pixels and added to the scene before the body,
                // which createBody attaches to it.
                this.sprite = new DragonSprite( ctx.getResources(), new RectF( 0.0f, 0.0f, this.width, this.height ), Dimensions.heightStepC - ( Dimensions.scaleA * 2.0f ) );
                this.sprite.setState( 1 );
                this.sprite.setFlipped( false );
                scene.layers.add( this.sprite );
                this.body = createBody( ctx, scene, this.sprite, this.startPosition );
                this.initialized = true;
                this.lastCheckTime = SystemClock.elapsedRealtime();
            }
            // Throttle: the ray checks and the state handler run at most once per checkInterval.
            if ( SystemClock.elapsedRealtime() - this.lastCheckTime >= this.checkInterval ) {
                this.lastCheckTime = SystemClock.elapsedRealtime();
                // A fresh callback is made for each check, because its hit flag stays set once
                // true.
                this.rayCallback = new GroundRayCallback();
                Vec2 start = this.body.getCenter();
                // Upper ray: it starts offset by a quarter of the body's bounds height in +y and
                // runs horizontally.
                start = new Vec2( start.x, start.y + ( this.body.getBounds().height() * 0.25f ) );
                Vec2 end = null;
                // Flipped means facing right. The ray runs to the patrol bound on that side plus
                // reachRange, in world units; for example, rightBound 900, reachRange 480 and
                // physicsScaleX 100 put the end at x 13.8.
                if ( this.sprite.isFlipped() ) {
                    end = new Vec2( ( getRightBound() + this.reachRange ) / ScreenMetrics.physicsScaleX, start.y );
                }
                else {
                    end = new Vec2( ( getLeftBound() - this.reachRange ) / ScreenMetrics.physicsScaleX, start.y );
                }
                scene.timeline.getWorld().raycast( this.rayCallback, start, end );
                if ( !this.rayCallback.isHit() ) {
                    // On a miss, a second ray of the same length is cast half a height lower, a
                    // quarter height on the other side of center; the reused callback is still
                    // unhit, so its result comes only from this ray.
                    start = new Vec2( start.x, start.y - ( this.body.getBounds().height() * 0.5f ) );
                    end = new Vec2( end.x, start.y );
                    scene.timeline.getWorld().raycast( this.rayCallback, start, end );
                    if ( this.rayCallback.isHit() ) {
                        this.targetBlock = this.rayCallback.getHitTarget();
                    }
                    else {
                        this.targetBlock = null;
                    }
                }
                else {
                    this.targetBlock = this.rayCallback.getHitTarget();
                }
                // Handlers see the targetBlock just computed; each may call setState, sometimes
                // more than once in a tick, and the last call wins.
                switch ( this.state ) {
                    case 0: // walking left
                        patrolLeft( scene, ctx );
                        break;
                    case 1: // walking right
                        patrolRight( scene, ctx );
                        break;
                    case 2: // left - moving
                        approachLeft( scene, ctx );
                        break;
                    case 3: // right - moving
                        approachRight( scene, ctx );
                        break;
                    case 4: // left - attacking
                        attackLeft( scene, ctx );
                        break;
                    case 5: // right - attacking
                        attackRight( scene, ctx );
                        break;
                    case 6: // left - idle
                        idleLeft( scene, ctx );
                        break;
                    case 7: // right - idle
                        idleRight( scene, ctx );
                        break;
                }
            }
        }
        else {
            markDone();
        }
    }

    @Override
    public void onUpdate( Context ctx, GameScene scene ) {
    }
    
    /**
     * The walking-left handler for state 0. Force is applied only while speed is under 0.75, which
     * caps the walking speed.
     */
    final void patrolLeft( GameScene scene, Context ctx ) {
        if ( Math.abs( this.body.getBody().getLinearVelocity().x ) < 0.75f ) {
            this.body.getBody().applyForce( new Vec2( -7.0f, 0.0f ), this.body.getBody().getWorldCenter() );
        }
        // Crossing the left bound turns the walk to the right.
        if ( this.body.getScaledCenter( ScreenMetrics.physicsScaleX ).x < getLeftBound() ) {
            setState( 1, scene, ctx );
        }
        // Stuck check: horizontal speed under 0.1 for more than 2.5 s also turns the walk around.
        if ( Math.abs( this.body.getBody().getLinearVelocity().x ) < 0.1f ) {
            if ( this.stuckSince == -1 ) {
                this.stuckSince = SystemClock.elapsedRealtime();
            }
            else if ( SystemClock.elapsedRealtime() - this.stuckSince > 2500.0f ) {
                this.stuckSince = -1;
                setState( 1, scene, ctx );
            }
        }
        else {
            this.stuckSince = -1;
        }
        // This runs after the turn checks, so a sighted block overrides any turn made this tick
        // and starts the left approach.
        if ( this.targetBlock != null ) {
            this.lastTarget = this.targetBlock;
            setState( 2, scene, ctx );
        }   	
    }
    
    /**
     * Mirror of patrolLeft for walking right: it turns at the right bound or after 2.5 s stuck,
     * and switches to the right approach when a block is sighted.
     */
    final void patrolRight( GameScene scene, Context ctx ) {
        if ( Math.abs( this.body.getBody().getLinearVelocity().x ) < 0.75f ) {
            this.body.getBody().applyForce( new Vec2( 7.0f, 0.0f ), this.body.getBody().getWorldCenter() );
        }
        if ( this.body.getScaledCenter( ScreenMetrics.physicsScaleX ).x > getRightBound() ) {
            setState( 0, scene, ctx );
        }
        if ( Math.abs( this.body.getBody().getLinearVelocity().x ) < 0.1f ) {
            if ( this.stuckSince == -1 ) {
                this.stuckSince = SystemClock.elapsedRealtime();
            }
            else if ( SystemClock.elapsedRealtime() - this.stuckSince > 2500.0f ) {
                this.stuckSince = -1;
                setState( 0, scene, ctx );
            }
        }
        else {
            this.stuckSince = -1;
        }
        if ( this.targetBlock != null ) {
            setState( 3, scene, ctx );
        }     	
    }
    
    /**
     * Walks toward the sighted block with twice the walking force and speed cap; losing sight of
     * it returns to walking left.
     */
    final void approachLeft( GameScene scene, Context ctx ) {
        if ( Math.abs( this.body.getBody().getLinearVelocity().x ) < 1.5f ) {
            this.body.getBody().applyForce( new Vec2( -14.0f, 0.0f ), this.body.getBody().getWorldCenter() );
        }
        if ( this.targetBlock == null ) {
            setState( 0, scene, ctx );
        }
        else {
            // The attack starts when the two centers are within reachRange horizontally in world
            // units; for example, reachRange 480 at physicsScaleX 100 allows 4.8.
            if ( Math.abs( this.body.getCenter().x - this.targetBlock.getCenter().x ) <= ( this.reachRange / ScreenMetrics.physicsScaleX ) ) {
                this.lastTarget = this.targetBlock;
                setState( 4, scene, ctx );
            }
            // Staying stuck for 2.5 s during the approach gives up and walks the other way.
            if ( Math.abs( this.body.getBody().getLinearVelocity().x ) < 0.1f ) {
                if ( this.stuckSince == -1 ) {
                    this.stuckSince = SystemClock.elapsedRealtime();
                }
                else if ( SystemClock.elapsedRealtime() - this.stuckSince > 2500.0f ) {
                    this.stuckSince = -1;
                    setState( 1, scene, ctx );
                }
            }
            else {
                this.stuckSince = -1;
            }
        }   	
    }
    
    /**
     * Mirror of approachLeft: it pushes right, starts attack state 5 within reach, falls back to
     * walking right without a target, and turns left when stuck.
     */
    final void approachRight( GameScene scene, Context ctx ) {
        if ( Math.abs( this.body.getBody().getLinearVelocity().x ) < 1.5f ) {
            this.body.getBody().applyForce( new Vec2( 14.0f, 0.0f ), this.body.getBody().getWorldCenter() );
        }
        if ( this.targetBlock == null ) {
            setState( 1, scene, ctx );
        }
        else {
            if ( Math.abs( this.targetBlock.getCenter().x - this.body.getCenter().x ) <= ( this.reachRange / ScreenMetrics.physicsScaleX ) ) {
                this.lastTarget = this.targetBlock;
                setState( 5, scene, ctx );
            }
            if ( Math.abs( this.body.getBody().getLinearVelocity().x ) < 0.1f ) {
                if ( this.stuckSince == -1 ) {
                    this.stuckSince = SystemClock.elapsedRealtime();
                }
                else if ( SystemClock.elapsedRealtime() - this.stuckSince > 2500.0f ) {
                    this.stuckSince = -1;
                    setState( 0, scene, ctx );
                }
            }
            else {
                this.stuckSince = -1;
            }
        }     	
    }
    
    /**
     * Runs each tick of state 4. While the ray still finds lastTarget, it keeps the fire aimed.
     * 3000 ms after the state began, it either destroys the block or, for a PlainBlock2, goes
     * idle. Losing the target returns to walking left and clears both targets.
     */
    final void attackLeft( GameScene scene, Context ctx ) {
        if ( this.targetBlock == this.lastTarget && this.lastTarget != null ) {
            // The fire starts only once the sprite reports state 6.
            if ( !this.fireActive && this.sprite.getState() == 6 ) {
                // init fire anim status
                this.fireEffect = new FireLineEmitter( ctx.getResources(), ((int) this.body.getScaledCenter( ScreenMetrics.physicsScaleX ).x ), 200L, 1500L );
                scene.effectLayers.add( this.fireEffect );
                this.fireActive = true;
            }
            if ( this.fireActive ) {
                // update fire anim status
                this.fireEffect.setMovingRight( false );
                // The fire spans from the target's center x to just past the body's left edge, in
                // a band 0.17 physicsScaleX tall centered on the body.
                int left = ((int) ( this.lastTarget.getBody().getWorldCenter().x * ScreenMetrics.physicsScaleX ) );
                int top = ((int) ( this.body.getScaledBounds( ScreenMetrics.physicsScaleX ).centerY() - ( ScreenMetrics.physicsScaleX * 0.085f ) ) );
                int right = ((int) ( this.body.getScaledBounds( ScreenMetrics.physicsScaleX ).left + ( 0.1f * ScreenMetrics.pixelScaleX ) ) );
                int bottom = ((int) ( this.body.getScaledBounds( ScreenMetrics.physicsScaleX ).centerY() + ( ScreenMetrics.physicsScaleX * 0.085f ) ) );
                this.fireEffect.setBounds( left, top, right, bottom );
                Log.d( "", "layer fire bounds = " + left + ", " + top + ", " + right + ", " + bottom );
                this.fireEffect.setEnabled( true );
            }
            // The 3000 ms count starts at setState(4), so it includes the delayed sound and the
            // wait for the fire.
            if ( SystemClock.elapsedRealtime() - this.stateStartTime >= 3000L ) {
                // destroy the target block at end of attack
                if ( this.lastTarget instanceof PlainBlock2 ) {
                    this.lastTarget = null;
                    setState( 6, scene, ctx );
                } else { 
                    // The burst origin divides the target's world center by the factors createBody
                    // multiplies by, so it is in the same units as those inputs.
                    Vec2 burstStart = new Vec2( this.targetBlock.getBody().getWorldCenter().x / 10.0f, this.targetBlock.getBody().getWorldCenter().y / ScreenMetrics.physicsScaleY );
                    // The burst is added to scene.pendingUpdates rather than run here.
                    scene.pendingUpdates.add( BehaviorFactory.createParticleBurst( 7, burstStart, 0.3f, R.drawable.littlehappy_final_atlas1_xml, 50, 1, 5000L ) );
                    scene.effectLayers.add( new FadeLayer( this.targetBlock.getScaledShapeBounds( ScreenMetrics.physicsScaleX ), Dimensions.screenHeightRef, ctx.getResources(), R.drawable.blocksandother_final_atlas_xml, 10, 1200L, true, 1 ) );
                    // update runs while the body still exists; destroyBody then removes it, and
                    // the next ray check stops reporting it.
                    this.targetBlock.update();
                    scene.timeline.getWorld().destroyBody( this.targetBlock.getBody() );
                    // The fire is stopped here, so setState, which also checks fireActive, finds
                    // nothing left to stop.
                    if ( this.fireActive ) {
                        this.fireEffect.setEnabled( false );
                        this.fireEffect.markDone();
                        this.fireEffect = null;
                        this.fireActive = false;
                    }
                    // After a kill the walk carries on to the left, in the same direction as
                    // before.
                    setState( 0, scene, ctx );
                }
            }
        }
        else {
            setState( 0, scene, ctx );
            this.targetBlock = null;
            this.lastTarget = null;
        }   	
    }
    
    /**
     * Mirror of attackLeft: the fire runs from just inside the body's right edge to the target's
     * center; a PlainBlock2 leads to idle state 7, a kill carries on walking right, and losing the
     * target walks right.
     */
    final void attackRight( GameScene scene, Context ctx ) {
        if ( this.targetBlock == this.lastTarget && this.lastTarget != null ) {
            if ( !this.fireActive && this.sprite.getState() == 6 ) {
                // init fire anim status
                this.fireEffect = new FireLineEmitter( ctx.getResources(), ((int) this.body.getScaledCenter( ScreenMetrics.physicsScaleX ).x ), 200L, 1500L );
                scene.effectLayers.add( this.fireEffect );
                this.fireActive = true;
            }
            if ( this.fireActive ) {
                // update fire anim status
                this.fireEffect.setMovingRight( true );
                int left = ((int) ( this.body.getScaledBounds( ScreenMetrics.physicsScaleX ).right - ( 0.075f * ScreenMetrics.pixelScaleX ) ) );
                int top = ((int) ( this.body.getScaledBounds( ScreenMetrics.physicsScaleX ).centerY() - ( ScreenMetrics.physicsScaleX * 0.085f ) ) );
                int right = ((int) ( this.lastTarget.getBody().getWorldCenter().x * ScreenMetrics.physicsScaleX ) );
                int bottom = ((int) ( this.body.getScaledBounds( ScreenMetrics.physicsScaleX ).centerY() + ( ScreenMetrics.physicsScaleX * 0.085f ) ) );
                this.fireEffect.setBounds( left, top, right, bottom );
                this.fireEffect.setEnabled( true );
            }
            if ( SystemClock.elapsedRealtime() - this.stateStartTime >= 3000L ) {
                // destroy the target block at end of attack
                if ( this.lastTarget instanceof PlainBlock2 ) {
                    this.lastTarget = null;
                    setState( 7, scene, ctx );
                } else { 
                    Vec2 burstStart = new Vec2( this.targetBlock.getBody().getWorldCenter().x / 10.0f, this.targetBlock.getBody().getWorldCenter().y / ScreenMetrics.physicsScaleY );
                    scene.pendingUpdates.add( BehaviorFactory.createParticleBurst( 7, burstStart, 0.3f, R.drawable.littlehappy_final_atlas1_xml, 50, 1, 5000L ) );
                    scene.effectLayers.add( new FadeLayer( this.targetBlock.getScaledShapeBounds( ScreenMetrics.physicsScaleX ), Dimensions.screenHeightRef, ctx.getResources(), R.drawable.blocksandother_final_atlas_xml, 10, 1200L, true, 1 ) );
                    this.targetBlock.update();
                    scene.timeline.getWorld().destroyBody( this.targetBlock.getBody() );
                    if ( this.fireActive ) {
                        this.fireEffect.setEnabled( false );
                        this.fireEffect.markDone();
                        this.fireEffect = null;
                        this.fireActive = false;
                    }
                    setState( 1, scene, ctx );
                }
            }
        }
        else {
            setState( 1, scene, ctx );
            this.targetBlock = null;
            this.lastTarget = null;
        }     	
    }
    
    /**
     * Leaves idle once the sprite is back in state 1, turning to walk right, away from the block
     * it spared.
     */
    final void idleLeft( GameScene scene, Context ctx ) {
        if ( this.sprite.getState() == 1 ) {
            setState( 1, scene, ctx );
        }    	
    }
    
    /**
     * Mirror of idleLeft: it turns to walk left.
     */
    final void idleRight( GameScene scene, Context ctx ) {
        if ( this.sprite.getState() == 1 ) {
            setState( 0, scene, ctx );
        }    	
    }
}
