package com.evnetix.lhstacks.blocks;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;

import com.evnetix.lhstacks.engine.EngineUtils;
import com.evnetix.lhstacks.engine.ScreenMetrics;
import com.evnetix.lhstacks.engine.gl.layer.GroupLayer;
import com.evnetix.lhstacks.engine.gl.layer.Layer;

import java.util.ArrayList;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;

/**
 * A static platform drawn as a row of tiles: an end tile on each side
 * and middle tiles between them.
 * 
 * <p>  tileA -> tileB -> tileC  </p>
 */
public class SegmentedPlatform extends StackableBody 
{
	
	
	private TileStrip middleTiles = null;
	private TileStrip endTiles = null;	
	private Rect bounds = null;
	private int segmentHeight = 1;
	private boolean visible = true;
	
	private GroupLayer sprites = new  GroupLayer();
	private boolean active = true;
	private int kind = 0;
	
	/**
	 * 
	 * @param body The underlying JBox2D body.
	 * @param kind The platform kind.
	 * @param endTiles Tiles drawn at both ends.
	 * @param middleTiles Tiles drawn between the ends.
	 */
	public SegmentedPlatform( Context context, Body body, int kind, TileStrip endTiles, TileStrip middleTiles )
	{
		super(context,body);
		
		this.middleTiles = middleTiles;
		this.endTiles = endTiles;
		this.kind = kind;
		RectF rct = getBounds();
		// Bounds in pixels
		this.bounds = new Rect( (int)(rct.left * ScreenMetrics.pixelsPerUnit), (int)(rct.top * ScreenMetrics.pixelsPerUnit ), (int)(rct.right * ScreenMetrics.pixelsPerUnit) , (int)(rct.bottom * ScreenMetrics.pixelsPerUnit));
		// The taller of the two tile heights becomes the segment height.
		this.segmentHeight = endTiles.getTileHeight();
		if( segmentHeight < middleTiles.getTileHeight() )
			segmentHeight = middleTiles.getTileHeight();
		
		// Number of middle tiles needed to cover the width in pixels; at 300 px with 40 px tiles
		// this gives 7.5.
		float tileCount = ((float)Math.abs( this.bounds.width() ) / (this.middleTiles.getTileWidth()));
		int loop = (int)tileCount;
		
		// The fractional part is below 1, so this is true only if the tile width is under 2
		// pixels.
		if( ((float)tileCount % 1) > ((float)this.middleTiles.getTileWidth() * .5f) )
			loop++;
		
		// There are always at least two tiles so both ends can be drawn.
		if( loop < 2 )
			loop = 2;
		
		int left = this.bounds.left;
		
		for( int i = 0; i < loop; i++ )
		{
			// The first tile is an end tile, the last is the mirrored end tile, and all tiles
			// between are middle tiles.
			if( i == 0  ) //
				this.sprites.addLayer(endTiles.createSprite( this.context.getResources(), left, this.bounds.top, false ) );
			else
			if( i == loop -1 )
				this.sprites.addLayer(endTiles.createSprite( this.context.getResources(), left, this.bounds.top, true ) );
			
			else
				this.sprites.addLayer(middleTiles.createSprite( this.context.getResources(), left, this.bounds.top, false ) );
			
			// Each tile is placed one pixel less than the tile width from the last, so
			// neighbouring tiles overlap by a pixel.
			left += ((int)this.middleTiles.getTileWidth() - 1);
			
		}
		
		// Stretch and shift the tiles so they fill the platform width.
		float width = (loop - 2 ) * ((middleTiles.getTileWidth() ) - 5 ) + 2 * (endTiles.getTileWidth() - 5);
		float shape = (float)this.bounds.width();
		// The leftover width is shared evenly between tiles, each scaled wider and shifted by its
		// share.
		float factor = ((float)shape - width) / ((float)loop );
		float factor2 = (middleTiles.getTileWidth() + factor) / middleTiles.getTileWidth();
		for( int i = 0; i < sprites.getLayerCount(); i++ )
		{
			sprites.getLayer( i ).setScale(factor2, 1);
			sprites.getLayer( i ).setOffset( i * factor, 0 );
		 
		}
    
	}
	
	
	// ------------------------
    // Public
	// ------------------------
	
	 
	/**
	 * Builds a path of points from a to b that passes above the platform.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public ArrayList raycast( Vec2 a, Vec2 b, float precision )
	{
		
		// The path is worked out in pixels, so a and b must be given in pixels too.
		RectF rect = scaleRect( computeBounds( false), ScreenMetrics.pixelsPerUnit );
		
		// The three path points sit at or above the platform centre: one a quarter-height up and
		// two on the sides half a height up.
		float drop = rect.height() * 0.25F;
		
		Vec2 middlePoint = null;
		Vec2 leftPoint = null;
		Vec2 rightPoint = null;
		
		middlePoint = new Vec2( rect.centerX() , rect.centerY() - drop );
		leftPoint = new Vec2( middlePoint.x - (rect.width() * .33F), middlePoint.y - (drop) );
		rightPoint = new Vec2( middlePoint.x + (rect.width() * .33F), middlePoint.y - (drop) );
		
 		// Find the closest point to start from
		Vec2 start = new Vec2( rightPoint );
		// For ties the later candidates in order rightPoint, middlePoint are kept, since only a
		// strictly shorter distance replaces one.
		if( EngineUtils.distance( a, middlePoint ) < EngineUtils.distance( a, start ) )
		{
			start = new Vec2( middlePoint );
		}
		if( EngineUtils.distance( a, leftPoint ) < EngineUtils.distance( a, start ) )
		{
			start = new Vec2( leftPoint );
		} 
		// Find the closest point to end at
		Vec2 end = new Vec2( rightPoint );
		if( EngineUtils.distance( b, middlePoint ) < EngineUtils.distance( b, end ) )
		{
			end = new Vec2( middlePoint );
		}
		if( EngineUtils.distance( b, leftPoint ) < EngineUtils.distance( b, end ) )
		{
			end = new Vec2( leftPoint );
		} 
		
		// 
		ArrayList pnts = new ArrayList();
		// The path runs from a to the nearest point, across to the point nearest b, and on to b;
		// when both nearest points are the same the middle segment covers no distance.
		pnts.addAll( EngineUtils.interpolate( a, start, precision ) );
		pnts.addAll( EngineUtils.interpolate( start, end, precision ) );
		pnts.addAll( EngineUtils.interpolate( end, b, precision ) );
		return pnts;
		
	}
	
	
	/**
	 * This only stores the flag; the renderer below does not read it.
	 */
	public  void setVisible( boolean visible )
	{
		this.visible = visible;
	}
	
	public void setActive( boolean active )
	{
		this.active = active;
	}
	
	@Override
	public  boolean isKinematic()
	{
		return false;
	}
	
	// --------------
	// Metadata 
	// --------------
	 
	
	public int getKind()
	{
		return this.kind;
	}
	
	
	
	@Override
	public Layer getRenderer() 
	{
		// The sprite row is used only in animated mode; otherwise the base class's static layer is
		// drawn.
		return enabled ? sprites : listener;
	}

	public int getFrameIndex() {
		return this.middleTiles.frameIndex;
	}


	public int getAtlasId() 
	{
		return this.middleTiles.atlasId;
	} 
	
}
