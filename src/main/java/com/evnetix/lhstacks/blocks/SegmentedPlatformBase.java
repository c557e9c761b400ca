/*
 * A subclass whose protected constructor passes null or zero for every SegmentedPlatform argument.
 */
package com.evnetix.lhstacks.blocks;

public class SegmentedPlatformBase extends SegmentedPlatform 
{
	protected SegmentedPlatformBase() 
	{
		super(null, null, 0, null, null );
	}

}
