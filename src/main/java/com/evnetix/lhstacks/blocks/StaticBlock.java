/*
 * A SegmentedPlatform that is set inactive as soon as it is built and given a fixed colour through
 * its renderer.
 */
package com.evnetix.lhstacks.blocks;

import android.content.Context;

import org.jbox2d.dynamics.Body;

public class StaticBlock extends SegmentedPlatform {
	
	public StaticBlock(Context context, Body body, int kind, TileStrip endTiles, TileStrip middleTiles) {
		super(context, body, kind, endTiles, middleTiles);
		
		super.setActive(false);
		super.getRenderer().setColor(0.5f, 1.3f, 0.4f);
	}

}
