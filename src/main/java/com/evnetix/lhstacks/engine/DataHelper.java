package com.evnetix.lhstacks.engine;

/**
 * The characters KeyDeriver reads a password in: printable ASCII from the space to 'z', so a
 * character's position runs from 0 to 90.
 */
class DataHelper {
	static final String conversionArray;

	static {
		StringBuilder characters = new StringBuilder();
		for (char c = ' '; c <= 'z'; c++) {
			characters.append(c);
		}
		// A character's index here is its code minus that of the space, e.g. 'A' (65) sits at 33.
		conversionArray = characters.toString();
	}
}
