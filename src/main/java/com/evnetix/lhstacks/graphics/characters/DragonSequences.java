/*
 * Chains of dragon state ids played in order. Each chain starts with the start-of-fire state 3,
 * the fire state 4, or the end-of-fire state 5, and stops at a null link. fireSequence holds state
 * 4 for three steps between start and end. The two shorter chains hold just the start pair and the
 * end pair.
 */
package com.evnetix.lhstacks.graphics.characters;

import com.evnetix.lhstacks.engine.gl.layer.StateNode;

public final class DragonSequences {
	public static final StateNode fireSequence = new StateNode(3,
			new StateNode(4,
			new StateNode(4,
			new StateNode(4,
			new StateNode(5,
			null)))));
	
	public static final StateNode fireStartSequence = new StateNode(3,
			new StateNode(4,
			null));
	
	public static final StateNode fireEndSequence = new StateNode(4,
			new StateNode(5,
			null));
}
