package com.evnetix.lhstacks.engine;

/**
 * Collision category bits for fixture filters: a fixture collides with another only when each
 * one's mask holds the other's category.
 */
public class Flags {
	/** Segmented and slippery platform surfaces. */
	public static final int BIT_4 = 0x0004;
	/** Angled stone platform surfaces. */
	public static final int BIT_8 = 0x0008;
	/** Projectiles, which land only on BIT_8 and BIT_4 surfaces. */
	public static final int BIT_16 = 0x0010;
	/** Single-box stack blocks, the only things bats and launched blocks hit. */
	public static final int BIT_32 = 0x0020;
	/** Placed lollypop platforms; with BIT_8 and BIT_4 it is what the character stands on. */
	public static final int platformCategory = 0x0040;
}
