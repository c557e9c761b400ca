/*
 * Jbox2d AABB query callback that appends the Stackable owner of each reported fixture to a
 * caller-supplied list.
 */
package com.evnetix.lhstacks.objects.stack;

import com.evnetix.lhstacks.engine.SentinelValues;
import com.evnetix.lhstacks.engine.Stackable;

import java.util.ArrayList;

import org.jbox2d.callbacks.QueryCallback;
import org.jbox2d.dynamics.Fixture;

class FixtureCollector implements QueryCallback {
	private final ArrayList hits;

	FixtureCollector(ArrayList hits) {
		this.hits = hits;
	}

	@Override
	public boolean reportFixture(Fixture fixture) {
		// Fixture user data must be null or an Integer, or the cast throws. Fixtures marked SKIP
		// are ignored, and a body with several matching fixtures is added once per fixture.
		if ((fixture.getUserData() == null || ((Integer) fixture.getUserData()).intValue() != SentinelValues.SKIP) && fixture.getBody().getUserData() instanceof Stackable) {
			this.hits.add((Stackable) fixture.getBody().getUserData());
		}
		// Returning true makes the query go on through every overlapping fixture.
		return true;
	}
}
