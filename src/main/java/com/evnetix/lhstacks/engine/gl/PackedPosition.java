package com.evnetix.lhstacks.engine.gl;

/**
 * A class for packing a position into a single integer
 */
public class PackedPosition {
	
	private int packed = 0x00;
	
	public PackedPosition(int x, int y) {
		// The arguments are swapped on purpose: y becomes top (high 16 bits) and x becomes bottom
		// (low 16 bits).
		this.pack(y, x);
	}
	
	/**
	 * @return the packed
	 */
	public int getPacked() {
		return packed;
	}

	public void pack(int top, int bottom) {
		packed = top << 16;
		// Masking means a negative bottom keeps bit 15 set, e.g. -1 becomes 0xFFFF.
		bottom &= 0xFFFF;
		packed |= bottom;
		if (top < 0) {
			packed |= 0x80000000;
		}
		if (bottom < 0) {
			packed |= 0x8000;
		}
		packed |= bottom;
	}
	
}
