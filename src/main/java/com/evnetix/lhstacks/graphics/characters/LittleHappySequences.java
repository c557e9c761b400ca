package com.evnetix.lhstacks.graphics.characters;

import com.evnetix.lhstacks.engine.gl.layer.StateNode;

/**
 * Animation state sequences for the character, each a chain of state ids played in order.
 */
public final class LittleHappySequences {

    /**
     * Jump: crouch, rise, fall, land.
     */
    public static final StateNode jumpSequence = new StateNode(1,
            new StateNode(2,
            new StateNode(3,
            new StateNode(4,
            null))));

    /**
     * Climb: reach up left, pull down left, reach up right, pull down right.
     */
    public static final StateNode climbSequence = new StateNode(5,
            new StateNode(7,
            new StateNode(6,
            new StateNode(8,
            null))));
}
