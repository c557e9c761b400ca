/*
 * Non-kinematic SpriteBody built with null context, body and layer.
 */
package com.evnetix.lhstacks.blocks;

public class NullSprite extends SpriteBody {

	@Override
	public boolean isKinematic() {
		return false;
	}

	protected NullSprite() {
		super(null, null, null);
	}
}
