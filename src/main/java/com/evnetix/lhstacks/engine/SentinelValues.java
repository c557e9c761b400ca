package com.evnetix.lhstacks.engine;

/**
 * Fixture user data that no shape of a body's own carries (outlines are 3, surfaces -1, block
 * parts 1 and 2).
 */
public class SentinelValues {
	/**
	 * Tags a helper fixture that neither collides nor counts as touching (see FixtureKind.INERT).
	 */
	public static final int SKIP = -2;
}
