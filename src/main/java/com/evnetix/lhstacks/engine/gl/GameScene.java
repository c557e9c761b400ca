package com.evnetix.lhstacks.engine.gl;

import android.view.MotionEvent;

import com.evnetix.lhstacks.blocks.RotatingSprite;
import com.evnetix.lhstacks.engine.PhysicsBody;
import com.evnetix.lhstacks.engine.PhysicsManager;
import com.evnetix.lhstacks.engine.gl.layer.StateLayer;

import java.util.Vector;

/**
 * The state of one level, shared by the game loop, the view and the level's objects: its world,
 * the character and the blocks it holds and aims at, the layer, trigger and event lists, the score
 * and its timing, the game state, and the last touch handed from the view to the loop.
 */
public class GameScene {
	public SimpleGLView view = null;
	public PhysicsManager timeline = new PhysicsManager();
	/** Picks the class of the next tool. */
	public BrickClassPicker brickPicker = new BrickClassPicker();
	/** The class of the tool a tap places now. */
	public Class brickClass = null;
	/** The character. */
	public RotatingSprite character = null;
	/** The base body the first block stands on. */
	public PhysicsBody ground = null;
	/** The held block and the block the character climbs to. */
	public PhysicsBody primaryInput = null;
	public PhysicsBody secondaryInput = null;
	/** The character's path and its position on it. */
	public TouchTracker pointer = null;

	/** Layers for the renderer's first frame. */
	public Vector textureSprites = new Vector();
	/** Effect layers, drawn first each frame. */
	public Vector effectLayers = new Vector();
	/** Scenery and marker layers, drawn after the bodies. */
	public Vector actors = new Vector();
	/** Character layers that a shake sets to another state; see tickLayers. */
	public Vector layers = new Vector();
	/** Stage triggers, stepped each frame. */
	public Vector pendingUpdates = new Vector();
	/** Placed tools that still run. */
	public Vector overlays = new Vector();
	/** Blocks to remove after the physics step. */
	public Vector blocksToRemove = new Vector();

	/** The distance climbed, in metres; it grows by frameScale at most once per frameMs. */
	public double score = 0;
	/**
	 * The climb rate is frameScale metres per frameMs milliseconds; both stay 0 until the level
	 * sets them.
	 */
	public float frameScale = 0;
	public long frameMs = 0;
	public long startTime = 0;
	/** The renderer's vertical offset. */
	public float verticalOffset = 0;
	/** Blocks placed. */
	public int blocksPlaced = 0;
	/** The game state the loop runs. */
	public int stage = 0;
	/** Blocks lost out of the world. */
	public int blocksLost = 0;
	public int endCause = 0;
	/** The kind of the platforms and borders spawned during the climb. */
	public int level = 0;
	/** Quarter turns of the next placement. */
	public int quarterTurns = 0;
	/** Taps reach the game while this is set. */
	public boolean active = true;
	public boolean paused = false;

	/**
	 * The touch handed from the view's thread to the loop's, read and written only in the
	 * synchronized methods below.
	 */
	private MotionEvent lastEvent = null;

	public GameScene(SimpleGLView view) {
		this.view = view;
	}

	/**
	 * Converts a time span in milliseconds into the distance climbed in that time at the current
	 * rate.
	 */
	public float scaleDelta(float ms) {
		// E.g. frameScale 0.5 and frameMs 100 turn 300 ms into 1.5 m. While frameMs is 0, the
		// float division gives infinity or NaN instead of throwing.
		return ms * frameScale / frameMs;
	}

	/** Sets every character layer to the given state, remembering the one it had. */
	public void tickLayers(int stateId) {
		// Every entry of layers must be a StateLayer, or this cast throws.
		for (int i = 0; i < layers.size(); i++) {
			((StateLayer) layers.get(i)).requestState(stateId);
		}
	}

	/** Returns every character layer to the state it had before tickLayers. */
	public void refreshLayers() {
		for (int i = 0; i < layers.size(); i++) {
			((StateLayer) layers.get(i)).reset();
		}
	}

	/** Keeps a copy of a touch, moved by the given offset into the world, for the game loop. */
	public synchronized void setLastEventOffset(MotionEvent event, float offsetX, float offsetY) {
		// Android may recycle the view's event once its handler returns, so a copy is kept
		// instead.
		MotionEvent copy = MotionEvent.obtain(event);
		copy.offsetLocation(offsetX, offsetY);
		lastEvent = copy;
	}

	public synchronized boolean hasEvent() {
		return lastEvent != null;
	}

	public synchronized MotionEvent copyLastEvent() {
		// Needs hasEvent() true. Each call returns a fresh copy for the caller to recycle.
		return MotionEvent.obtain(lastEvent);
	}

	public synchronized void setLastEvent(MotionEvent event) {
		// Stores the event itself, not a copy. Passing null makes hasEvent() false.
		lastEvent = event;
	}
}
