/*
 * Collects the owners of the fixtures that a world AABB query reports into three lists the caller
 * supplies. The owner types are checked in order, so a SuperBlock owner goes only to the first
 * list and a SegmentedPlatform owner only to the second.
 */
package com.evnetix.lhstacks.tools;

import com.evnetix.lhstacks.blocks.RotatingSprite;
import com.evnetix.lhstacks.blocks.SegmentedPlatform;
import com.evnetix.lhstacks.engine.PhysicsBody;
import com.evnetix.lhstacks.objects.stack.SuperBlock;

import java.util.ArrayList;

import org.jbox2d.callbacks.QueryCallback;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.Fixture;

/**
 * AABB query callback that sorts what a blast reaches, each body once: blocks, platforms, and the
 * other moving bodies except the character.
 */
class BlastQueryCallback implements QueryCallback {
    private final ArrayList bricks;
    private final ArrayList platforms;
    private final ArrayList bodies;

    /**
     * The lists are filled in place and must be non-null; entries already in them stay and are not
     * added again.
     */
    BlastQueryCallback(ArrayList bricks, ArrayList platforms, ArrayList bodies) {
        this.bricks = bricks;
        this.platforms = platforms;
        this.bodies = bodies;
    }

    @Override
    public boolean reportFixture(Fixture fixture) {
        Object owner = fixture.getBody().getUserData();
        if (owner instanceof SuperBlock) {
            add(this.bricks, owner);
        } else if (owner instanceof SegmentedPlatform) {
            add(this.platforms, owner);
        } else if (owner instanceof PhysicsBody && !(owner instanceof RotatingSprite) && fixture.getBody().getType() == BodyType.DYNAMIC) {
            add(this.bodies, owner);
        }
        // Returning true lets the query go on through every remaining fixture.
        return true;
    }

    /**
     * A body with several fixtures is reported once per fixture, so this linear contains check
     * keeps one entry per owner.
     */
    private static void add(ArrayList list, Object owner) {
        if (!list.contains(owner)) {
            list.add(owner);
        }
    }
}
