package com.evnetix.lhstacks.engine.gl;

import java.util.ArrayList;
import java.util.Iterator;

import com.evnetix.lhstacks.engine.PhysicsBody;

import org.jbox2d.common.Vec2;

/**
 * A class that represents the current actions of pointers on the screen.
 */
public class TouchTracker {
	
	/**
	 * points and iterator are raw types, so their element type is not enforced.
	 */
	public ArrayList points = new ArrayList();
	
	public Iterator iterator = null;
	public Vec2 position = null;
	public long timestamp = 0L;
	
	/**
	 * hoverTarget and pressTarget stay null while no body is under the pointer.
	 */
	public PhysicsBody hoverTarget = null;
	public PhysicsBody pressTarget = null;
	
	public boolean dragging = false;

}
