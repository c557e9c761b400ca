package com.evnetix.lhstacks.engine;

/**
 * Fixture user data values the contact listener acts on.
 */
public class FixtureKind {
	/**
	 * The contact is disabled, but the game still reacts to the touch. No body made here uses it.
	 */
	public static final int NO_COLLIDE = 0;
	/**
	 * The contact is disabled and the game ignores it.
	 */
	public static final int INERT = SentinelValues.SKIP;
}
