/*
 * Shared base for scorable physics bodies: it keeps a parent link, a fixed base value plus an
 * impact-derived extra value, and reports which stackables its body is touching. The scroll
 * offsets live in static fields, so one setter call changes them for every instance.
 */
package com.evnetix.lhstacks.blocks;

import android.content.Context;

import com.evnetix.lhstacks.engine.BodyRayCast;
import com.evnetix.lhstacks.engine.EngineUtils;
import com.evnetix.lhstacks.engine.ScrollListener;
import com.evnetix.lhstacks.engine.Stackable;

import java.util.ArrayList;
import java.util.Vector;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.contacts.ContactEdge;

public abstract class StackableBody extends com.evnetix.lhstacks.engine.PhysicsBody
									implements ScrollListener {
	protected Context context;
	
	protected static int verticalOffset = 0;
	protected static int horizontalOffset = 0;
	protected boolean destroyed = false;
	
	private float baseValue = 10.0f;
	private float extraValue = 10.0f;
	
	private Stackable parent = null;
	
	private Vector pending = new Vector(); 
	
	private BodyRayCast rayCaster = new BodyRayCast();
	
	@Override
	public ArrayList raycast(Vec2 start, Vec2 end, float maxDistance) {
		return EngineUtils.interpolate(start, end, maxDistance);
	}
	
	public StackableBody(Context context, Body body) {
		super(body);
		
		this.context = context;
	}
	
	@Override
	public void setHorizontalOffset(int offset) {
		horizontalOffset = offset;
	}

	@Override
	public void setVerticalOffset(int offset) {
		verticalOffset = offset;
	}

	@Override
	public void setParent(Stackable parentObject) {
		this.parent = parentObject;
	}

	@Override
	public void setImpactPoint(Vec2 point) {
		// Extra value is six times the Manhattan distance from the impact point to the body's
		// world centre; e.g. point (1.5, 2) against centre (1, 1) gives 6 × (0.5 + 1) = 9.
		extraValue = 6.0f * (
				Math.abs(point.x - getBody().getWorldCenter().x) + 
				Math.abs(point.y - getBody().getWorldCenter().y) );
	}

	@Override
	public boolean isActive() {
		return destroyed;
	}

	/**
	 * Walks the body's contact edges, keeping only touching contacts whose other body's user data
	 * is a Stackable; valueAffecting does not change the result.
	 */
	@Override
	public ArrayList getTouchingObjects(boolean valueAffecting) {
		ArrayList result = new ArrayList();
		
		ContactEdge edge = getBody().getContactList();
		while(edge != null) {
			if(edge.contact.isTouching() && edge.other.getUserData() instanceof Stackable) {
				result.add((Stackable)edge.other.getUserData());
			}
			edge = edge.next;
		}
		
		return result;
	}
	
	@Override
	public void setBaseValue(float baseValue) {
		this.baseValue = baseValue;
	}

	@Override
	public float getBaseValue() {
		return baseValue;
	}

	@Override
	public float getTotalValue() {
		// Both parts start at 10, so the total is 20 until either is changed.
		return baseValue + extraValue;
	}

	@Override
	public Stackable getParent() {
		return parent;
	}
	
	@Override
	public void update() {
		destroyed = true;
	}
}
