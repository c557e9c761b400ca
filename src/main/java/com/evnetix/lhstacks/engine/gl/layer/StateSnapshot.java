/*
 * Holds the four StateLayer fields that requestState saves and restoreSnapshot copies back.
 */
package com.evnetix.lhstacks.engine.gl.layer;

public class StateSnapshot {
	public int stateId;
	public StateNode stateNode;
	public StateNode lastStateNode;
	public int pendingStateId;

	public StateSnapshot(int stateId, int pendingStateId, StateNode stateNode, StateNode lastStateNode) {
		this.stateId = stateId;
		this.pendingStateId = pendingStateId;
		this.stateNode = stateNode;
		this.lastStateNode = lastStateNode;
	}
}
