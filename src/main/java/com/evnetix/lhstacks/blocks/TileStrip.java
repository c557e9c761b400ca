package com.evnetix.lhstacks.blocks;

import android.content.res.Resources;
import android.graphics.RectF;

import com.evnetix.lhstacks.engine.Dimensions;
import com.evnetix.lhstacks.engine.gl.layer.Layer;
import com.evnetix.lhstacks.engine.gl.layer.SimpleLayer;

/**
 * Tile size and atlas frame used to draw platform segments.
 */
public class TileStrip 
{
	// An abstraction of a tile
	
	private float aspectRatio = 1.0F;
	private float pixelScale = 1.0F;

	int atlasId = 0;
	int frameIndex = 0;
	
	private int tileWidth = 1;
	private int tileHeight = 1;

	
	/**
	 * 
	 * @param resources
	 * @param height Height in pixels; the tile height is this divided by pixelScale.
	 * @param aspectRatio Tile width relative to the tile height.
	 * @param pixelScale Divisor applied to the given height.
	 * @param atlasId
	 * @param frameIndex
	 */
	public TileStrip( Resources resources, int height, float aspectRatio, float pixelScale, int atlasId, int frameIndex )
	{
		// Example: a height of 100 with pixelScale 0.559 gives a tile height of 178 and, with
		// aspect ratio 0.511, a tile width of 90; both are truncated.
		this.tileHeight = (int)(((float)height) / pixelScale);   
		this.tileWidth = (int)(this.tileHeight  * aspectRatio); //
		this.atlasId = atlasId;
		this.frameIndex = frameIndex;
		this.aspectRatio = aspectRatio;
		this.pixelScale = pixelScale;
	}
	
	
	public int getTileWidth()
	{
		return tileWidth;
	}
	
	// ---------------------------------------------------
	// Creates a sprite for one tile at (x, y), mirrored horizontally if requested.
	// ---------------------------------------------------
	public Layer createSprite( Resources resources, int x, int y, boolean mirrored  )
	{
		Layer image = null;
		// Mirroring swaps left and right in the rectangle so the same frame is drawn flipped
		// horizontally.
		if( mirrored )
			image =  new SimpleLayer( new RectF( x + tileWidth, y,
					x, y + tileHeight), Dimensions.screenHeightRef + Dimensions.scaleA, resources, atlasId, frameIndex, 0 );
		else
		{
			image =  new SimpleLayer( new RectF( x, y,
				x + tileWidth,  y + tileHeight ), Dimensions.screenHeightRef + Dimensions.scaleA, resources, atlasId, frameIndex, 0 );
		}
		 
		return image;
		
	}


	public int getTileHeight() 
	{
		return tileHeight;
	}
	
	
	
	
}
