/*
 * Jbox2d raycast callback that records whether the ray met a body whose user data is a SuperBlock,
 * and keeps that block.
 */
package com.evnetix.lhstacks.behavior;

import com.evnetix.lhstacks.objects.stack.SuperBlock;

import org.jbox2d.callbacks.RayCastCallback;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Fixture;

final class GroundRayCallback implements RayCastCallback {
    private SuperBlock hitBody = null;
    private boolean hit = false;
    private boolean closestOnly = true;

    public boolean isHit() {
        return this.hit;
    }
    
    public SuperBlock getHitTarget() {
        return this.hitBody;
    }

    @Override
    public float reportFixture( Fixture fixture, Vec2 point, Vec2 normal, float fraction ) {
        boolean hitTarget = false;
        if ( fixture.getBody().getUserData() instanceof SuperBlock ) {
            this.hitBody = ((SuperBlock) fixture.getBody().getUserData() );
            hitTarget = true;
            this.hit = true;
        }
        // closestOnly never changes, so every SuperBlock hit clips the ray to its fraction, and
        // the block kept is the closest one; other fixtures return 1 and leave the ray unchanged.
        if ( this.closestOnly && hitTarget ) {
            return fraction;
        }
        return 1.0f;
    }
}
