package com.evnetix.lhstacks.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.Pair;

import java.lang.ref.WeakReference;

/**
 * Draws a weakly held bitmap at a position, rotated in degrees about an anchor. The anchor, bounds
 * and draw all need bitmap.get() to be non-null.
 */
public class Sprite {

	private WeakReference bitmap		= null;
	
	private float rotation				= 0;
	
	private float positionX				= 0;
	private float positionY				= 0;
	
	private float offsetX				= 0;
	private float offsetY				= 0;
	
	/**
	 * Anchor codes 0 to 8: top-left, top-right, top-center, middle-left, middle-right, center,
	 * bottom-left, bottom-right, bottom-center.
	 */
	private int anchor					= 5;
	
	private float anchorX				= 0;
	private float anchorY				= 0;
	
	private RectF bounds				= null;
	private RectF touchBounds			= null;
	
	private float touchLeftFactor		= 0.0f;
	private float touchTopFactor		= 0.0f;
	private float touchWidthFactor		= 1.0f;
	private float touchHeightFactor		= 1.0f;
	
	/**
	 * Creates a sprite for the specified weak reference bitmap at the coordinates with
	 * the specified rotation.
	 * 
	 * @param bmp
	 * @param x
	 * @param y
	 * @param rotation
	 */
	public Sprite( WeakReference bmp, float x, float y, float rotation )
	{
		this.bitmap = bmp;
		
		positionX = x;
		positionY = y;
		this.rotation = rotation;
		
		setAnchor( 5 );
	}
	
	public float getRotation() {
		return rotation;
	}

	public void setRotation( float rot ) {
		rotation = rot;
	}
	
	public void setPosition( float x, float y ) {
		
		positionX = x;
		positionY = y;
		setAnchor( anchor );
		
		// Clears the caches so getBounds and getTouchBounds rebuild from the new position.
		bounds = null;
		touchBounds = null;
	}
	
	/**
	 * Assign ratios between the dimensions of this {@link Sprite}'s region and the dimensions of its corresponding touch region.
	 * The {@link Sprite#touchesPoint(float, float)} method uses these values to select the touch region. 
	 * 
	 * @param leftFactor The distance between the left side of this {@link Sprite}'s region and the left side of the touch region, 
	 * expressed as a value between 0 and 1 and relative to this {@link Sprite}'s width.
	 * @param topFactor The distance between the top of this {@link Sprite}'s region and the top of the touch region, 
	 * expressed as a value between 0 and 1 and relative to this {@link Sprite}'s height.
	 * @param widthFactor The width of the touch region, expressed as a value between 0 and 1.
	 * @param heightFactor The height of the touch region, expressed as a value between 0 and 1.
	 */
	public void setTouchArea( float leftFactor, float topFactor, float widthFactor, float heightFactor ) {
		
		touchLeftFactor = leftFactor;
		touchTopFactor = topFactor;
		touchWidthFactor = widthFactor;
		touchHeightFactor = heightFactor;
		// Only touchBounds depends on these factors, so bounds is kept.
		touchBounds = null;
	}
	
	public void setAnchor( int newAnchor ) {
		
		anchor = newAnchor;
		
		// Any other code sets anchor but leaves the previous anchorX and anchorY in place.
		switch ( anchor ) {
		
		case 0:
			anchorX = 0;
			anchorY = 0;
			return;
			
		case 1:
			anchorX = ( ( Bitmap ) bitmap.get() ).getWidth();
			anchorY = 0;
			return;
			
		case 2:
			anchorX = ( ( Bitmap ) bitmap.get() ).getWidth() * 0.5f;
			anchorY = 0;
			return;
			
		case 3:
			anchorX = 0;
			anchorY = ( ( Bitmap ) bitmap.get() ).getHeight() * 0.5f;
			return;
			
		case 4:
			anchorX = ( ( Bitmap ) bitmap.get() ).getWidth();
			anchorY = ( ( Bitmap ) bitmap.get() ).getHeight() * 0.5f;
			return;
			
		case 5:
			anchorX = ( ( Bitmap ) bitmap.get() ).getWidth() * 0.5f;
			anchorY = ( ( Bitmap ) bitmap.get() ).getHeight() * 0.5f;
			return;
			
		case 6:
			anchorX = 0;
			anchorY = ( ( Bitmap ) bitmap.get() ).getHeight();
			return;
			
		case 7:
			anchorX = ( ( Bitmap ) bitmap.get() ).getWidth();
			anchorY = ( ( Bitmap ) bitmap.get() ).getHeight();
			return;
			
		case 8:
			anchorX = ( ( Bitmap ) bitmap.get() ).getWidth() * 0.5f;
			anchorY = ( ( Bitmap ) bitmap.get() ).getHeight();
			return;
		}
	}
	
	public void draw( Canvas canvas )
	{
		canvas.save();
		// Rotates about position plus anchor, which excludes the offset, while the bitmap is drawn
		// at position plus offset.
		canvas.translate( positionX + anchorX, positionY + anchorY );
		canvas.rotate( rotation );
		canvas.translate( -positionX - anchorX, -positionY - anchorY );
		
		// Draw.
		
		canvas.drawBitmap( ( Bitmap ) bitmap.get(), positionX + offsetX, positionY + offsetY, Paints.primaryPaint );
		
		// Pairs with save, so the rotation doesn't carry over into later drawing.
		canvas.restore();
	}
	
	/*
	 * This method returns the rotation axis of the sprite.
	 */
	
	public Pair getPivot() {		
		// first and second are boxed Floats; callers cast them back to Float.
		return new Pair( positionX + anchorX, positionY + anchorY );
	}

	public void setOffset( float offsetX, float offsetY ) {

		this.offsetX = offsetX;
		this.offsetY = offsetY;
		
		bounds = null;
		touchBounds = null;
	}
	
	public RectF getBounds() {
		
		// Cached until setPosition or setOffset is called. Rotation is ignored here; containsPoint
		// undoes it on the point instead.
		if ( bounds == null )
			bounds = new RectF(
					
					positionX + offsetX,
					positionY + offsetY,
					
					positionX + offsetX + ( ( ( Bitmap ) bitmap.get() ).getWidth() ),
					positionY + offsetY + ( ( ( Bitmap ) bitmap.get() ).getHeight() )
					);
		
		return bounds;
	}
	
	public boolean containsPoint( float pointX, float pointY ) {
		
		// 0.017453292 is pi/180. The point is turned back about the pivot, so with rotation 90 and
		// the pivot at the origin, (0, 10) maps to (10, 0).
		float rotationInRadians = 0.017453292f * -rotation;
		
		float x = ( float ) ( ( pointX - ( Float ) getPivot().first ) * Math.cos( rotationInRadians ) - ( pointY - ( Float ) getPivot().second ) * Math.sin( rotationInRadians ) + ( Float ) getPivot().first );
		float y = ( float ) ( ( pointX - ( Float ) getPivot().first ) * Math.sin( rotationInRadians ) + ( pointY - ( Float ) getPivot().second ) * Math.cos( rotationInRadians ) + ( Float ) getPivot().second );
		
		return getBounds().contains( x, y );
	}
	
	/**
	 * Same size as the bounds, but placed at the position without the offset.
	 */
	public RectF getLocalBounds() {
		
		RectF newBounds = new RectF( getBounds() );
		newBounds.offset( -offsetX, -offsetY );
		
		return newBounds;
	}
	
	/**
	 * @return Returns <code>true</code> or <code>false</code> depending on whether a point is within this {@link Sprite}'s touch area.
	 */
	public boolean touchesPoint( float pointX, float pointY ) {
		
		// Same inverse rotation as containsPoint, tested against the touch region.
		float rotationInRadians = 0.017453292f * -rotation;
		
		float x = ( float ) ( ( pointX - ( Float ) getPivot().first ) * Math.cos( rotationInRadians ) - ( pointY - ( Float ) getPivot().second ) * Math.sin( rotationInRadians ) + ( Float ) getPivot().first );
		float y = ( float ) ( ( pointX - ( Float ) getPivot().first ) * Math.sin( rotationInRadians ) + ( pointY - ( Float ) getPivot().second ) * Math.cos( rotationInRadians ) + ( Float ) getPivot().second );
		
		return getTouchBounds().contains( x, y );
	}
	
	public RectF getTouchBounds() {
		
		if ( touchBounds == null ) {
			touchBounds = new RectF( getBounds() );
			
			// Factors are relative to the bounds size. A left of 0.25 and width of 0.5 on a
			// 100-wide sprite give 25 to 75. bounds is non-null because getBounds ran just above.
			touchBounds.left = touchBounds.left + touchLeftFactor * bounds.width();
			touchBounds.top = touchBounds.top + touchTopFactor * bounds.height();
			touchBounds.right = touchBounds.left + touchWidthFactor * bounds.width();
			touchBounds.bottom = touchBounds.top + touchHeightFactor * bounds.height();
		}
		
		return touchBounds;
	}
}
