/*
 * Links a state id to the next node in a sequence; null ends the chain.
 */
package com.evnetix.lhstacks.engine.gl.layer;

public class StateNode {
	public int stateId;
	public StateNode fallback;

	public StateNode(int stateId, StateNode fallback) {
		this.stateId = stateId;
		this.fallback = fallback;
	}
}
