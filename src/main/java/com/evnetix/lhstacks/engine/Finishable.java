package com.evnetix.lhstacks.engine;

// This interface declares a class as being capable of reporting whether or not it is finished.

public interface Finishable {
	/**
	 * Returns true once the implementer has completed.
	 */
	boolean isFinished();
}
