/*
 * Shows one of several AnimatedLayer animations, chosen by state id. The constructor builds one
 * animation per id that the subclass lists, and writeState writes only the animation for the
 * current state. A state is either a plain id or, in sequence mode, a chain of StateNode entries
 * followed through fallback links as each one-shot animation stops. Transform, color and motion
 * calls go to every animation, so a state switch keeps the same look.
 */
package com.evnetix.lhstacks.engine.gl.layer;

import android.content.res.Resources;
import android.graphics.RectF;
import android.os.Parcel;

import java.util.HashMap;

import org.jbox2d.common.Vec2;

public abstract class StateLayer extends Layer {
	protected HashMap layers;
	protected int state;
	protected StateNode stateNode;
	/**
	 * Head of the chain set by setSequence; setStateNode never changes it, so a replay starts from
	 * the first node.
	 */
	protected StateNode lastStateNode;
	/**
	 * Where a sequence goes after its chain ends: a plain state id, or -1035 to replay the chain
	 * from lastStateNode.
	 */
	protected int pendingStateId;
	protected boolean locked;
	protected boolean enabled;
	protected StateSnapshot snapshot;
	protected boolean stateLocked;
	protected boolean flipped;
	protected RectF bounds;
	protected float alpha;
	protected Vec2 scale;

	public StateLayer(Resources resources, RectF bounds, float alpha) {
		layers = new HashMap();
		state = 0;
		stateNode = null;
		lastStateNode = null;
		pendingStateId = 0;
		locked = false;
		enabled = true;
		snapshot = null;
		stateLocked = false;
		flipped = true;
		this.bounds = null;
		this.alpha = 1.0F;
		scale = new Vec2(1.0F, 1.0F);

		int stateIds[] = getStateIds();
		this.alpha = alpha;
		this.bounds = bounds;
		for (int stateId = 0; stateId < stateIds.length; stateId++) {
			AnimatedLayer animatedLayer = createLayer(resources, stateIds[stateId]);
			// Finished one-shot animations keep their last frame and are never marked done, so
			// writeState keeps writing them and detects the stop through isRunning.
			animatedLayer.setHideOnFinish(false);
			layers.put(Integer.valueOf(stateIds[stateId]), animatedLayer);
		}

	}

	public int getState() {
		return state;
	}

	public abstract AnimatedLayer createLayer(Resources resources, int stateId);

	@Override
	public void setRotation(float angle) {
		int allStates[] = getStateIds();
		for (int stateId = 0; stateId < allStates.length; stateId++) {
			getLayer(allStates[stateId]).setRotation(angle);
		}
	}

	@Override
	public void setOffset(float x, float y) {
		int allStates[] = getStateIds();
		for (int stateId = 0; stateId < allStates.length; stateId++) {
			getLayer(allStates[stateId]).setOffset(x, y);
		}
	}

	@Override
	public void setColor(float r, float g, float b) {
		int allStates[] = getStateIds();
		for (int stateId = 0; stateId < allStates.length; stateId++) {
			getLayer(allStates[stateId]).setColor(r, g, b);
		}
	}

	public void setState(int currentState) {
		state = currentState;
		// Restarts the animation from frame 0, unlike requestState, which leaves the animation
		// where it is.
		getLayer(currentState).restart();
	}

	public void setStateNode(StateNode node) {
		stateNode = node;
		getLayer(stateNode.stateId).restart();
	}

	// state -1035 means the current state is taken from the state node chain
	public void setSequence(StateNode node, int pendingState) {
		stateNode = node;
		state = -1035;
		lastStateNode = node;
		pendingStateId = pendingState;
		getLayer(stateNode.stateId).restart();
	}

	@Override
	public void writeState(Parcel parcel) {
		if (!locked && enabled) {
			AnimatedLayer layer = getLayer(resolveState());
			// Only sequence mode advances on its own; a plain state whose one-shot animation has
			// stopped keeps writing its last frame. Example: chain A to B with pendingState 7
			// plays A, then B, then switches to state 7 and restarts it.
			if (!layer.isRunning() && state == -1035) {
				if (stateNode.fallback == null) {
					if (pendingStateId == -1035) {
						setSequence(lastStateNode, -1035);
					}
					else {
						setState(pendingStateId);
					}
				}
				else {
					setStateNode(stateNode.fallback);
				}
			}
			// Resolved again because the branch above may have switched states, so the new
			// animation's first frame is written in this same call.
			layer = getLayer(resolveState());
			layer.writeState(parcel);
		}
	}

	@Override
	public void startMotion(Vec2 redMotion, Vec2 greenMotion, Vec2 blueMotion,
			long duration) {
		int allStates[] = getStateIds();
		for (int stateId = 0; stateId < allStates.length; stateId++) {
			getLayer(allStates[stateId]).startMotion(redMotion, greenMotion,
					blueMotion, duration);
		}
	}

	public int resolveState() {

		if (state == -1035) {
			return stateNode.stateId;
		}
		else {
			return state;
		}
	}

	@Override
	public void setAlpha(float alpha) {
		int allStates[] = getStateIds();
		for (int stateId = 0; stateId < allStates.length; stateId++) {
			getLayer(allStates[stateId]).setAlpha(alpha);
		}
	}

	@Override
	public void setScale(float sx, float sy) {
		scale.x = sx;
		scale.y = sy;
		int allStates[] = getStateIds();
		for (int stateId = 0; stateId < allStates.length; stateId++) {
			getLayer(allStates[stateId]).setScale(sx, sy);
		}
	}

	public void setFlipped(boolean flipped) {
		this.flipped = flipped;
		if (!flipped) {
			// Math.abs keeps the magnitude from the last setScale, so repeated calls never toggle
			// the mirror.
			setScale(-Math.abs(scale.x), scale.y);
		}
		else {
			setScale(Math.abs(scale.x), scale.y);
		}
	}

	public void requestState(int stateId) {
		// The previous fields are saved first, so restoreSnapshot undoes only the most recent
		// request.
		if (!stateLocked) {
			saveSnapshot();
			state = stateId;
		}
	}

	public void saveSnapshot() {
		snapshot = new StateSnapshot(state, pendingStateId, stateNode,
				lastStateNode);
	}

	@Override
	public void rotate(float angle) {
		int allStates[] = getStateIds();
		for (int stateId = 0; stateId < allStates.length; stateId++) {
			getLayer(allStates[stateId]).rotate(angle);
		}
	}

	@Override
	public void translate(float x, float y) {
		int allStates[] = getStateIds();
		for (int stateId = 0; stateId < allStates.length; stateId++) {
			getLayer(allStates[stateId]).translate(x, y);
		}
	}

	public AnimatedLayer getLayer(int stateId) {
		// HashMap.get returns null for an id that getStateIds did not list.
		return (AnimatedLayer) layers.get(Integer.valueOf(stateId));
	}

	public void restoreSnapshot() {
		if (snapshot != null) {
			state = snapshot.stateId;
			pendingStateId = snapshot.pendingStateId;
			stateNode = snapshot.stateNode;
			lastStateNode = snapshot.lastStateNode;
			// Cleared after use, so a second restore without a new save changes nothing.
			snapshot = null;
		}
	}

	public void reset() {
		restoreSnapshot();
	}

	public boolean isFlipped() {
		return flipped;
	}

	public abstract int[] getStateIds();

	public boolean isCurrentStateDone() {
		return isStateDone(resolveState());
	}

	public abstract boolean isStateDone(int stateId);
}
