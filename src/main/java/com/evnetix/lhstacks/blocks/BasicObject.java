package com.evnetix.lhstacks.blocks;

/**
 * A sprite body that is not kinematic.
 */

public class BasicObject extends SpriteBody
{

	/**
	 * Objects of this type are never treated as kinematic.
	 */
	@Override
	public boolean isKinematic() 
	{
		return false;
	}
	
	protected BasicObject()
	{
		super( null, null, null );
	}
}
