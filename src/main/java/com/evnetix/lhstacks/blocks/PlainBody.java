/*
 * A non-kinematic SpriteBody built with no context, body or layer.
 */
package com.evnetix.lhstacks.blocks;

public class PlainBody extends SpriteBody {
	@Override
	public boolean isKinematic() {
		return false;
	}

	protected PlainBody() {
		super(null, null, null);
	}
}
