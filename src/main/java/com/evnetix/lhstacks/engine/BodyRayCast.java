package com.evnetix.lhstacks.engine;

import org.jbox2d.callbacks.RayCastCallback;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Fixture;

/**
 * Box2D ray-cast callback that records the last fixture hit whose body user data is a PhysicsBody.
 */
public class BodyRayCast implements RayCastCallback {

	private PhysicsBody hitObject = null;
	private boolean hasHit = false;
	private boolean clipRay = true;
	
	//Callback method fired for every single fixture hit by the ray
	@Override
	public float reportFixture(Fixture fixture, Vec2 point, Vec2 normal, float fraction) {
		//We need to check that we've hit a fixture with a user data property set up for us.
		if(fixture.getBody().getUserData() instanceof PhysicsBody) {
			hitObject = (PhysicsBody)fixture.getBody().getUserData();
			hasHit = true;
		}
		
		//Returning the fraction clips the ray; returning 1 continues as if no hit occured.
		return clipRay ? fraction : 1;	
	}
}
