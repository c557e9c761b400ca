/*
 * Stateless static helpers for geometry, pixel reads, files and touch input. They work both in
 * screen pixels and in the unit coordinate space of ScreenMetrics. They read the GL framebuffer
 * into Bitmaps, save Bitmaps as PNG files, and build border decorations of GlowLayer tiles into a
 * GroupLayer. randomPointIn, and through it scaleRect, draw on Math.random.
 */
package com.evnetix.lhstacks.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.opengl.GLES20;
import android.util.FloatMath;
import android.view.MotionEvent;

import com.evnetix.lhstacks.R;
import com.evnetix.lhstacks.engine.gl.layer.GlowLayer;
import com.evnetix.lhstacks.engine.gl.layer.GroupLayer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;
import java.util.ArrayList;

import org.jbox2d.common.Vec2;

public class EngineUtils {

	/**
	 * Straight-line Euclidean distance: (0,0) to (3,4) gives 5.
	 */
	public static float distance( Vec2 p1, Vec2 p2 ) {
		return FloatMath.sqrt( ( p1.x - p2.x ) * ( p1.x - p2.x ) + ( p1.y - p2.y ) * ( p1.y - p2.y ) );
	}
	
	public static Bitmap readPixels( int x, int y, int w, int h ) {
		
		int[] pixelMirroredArray = new int[( y + h ) * w];
        int[] pixelArray = new int[w * h];
        IntBuffer pixelBuffer = IntBuffer.wrap( pixelMirroredArray );
        pixelBuffer.position( 0 );
        GLES20.glReadPixels( x, y, w, y + h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer );
        
        int pixel;
        for ( int i = 0, p = 0; i < h; i++ ) {
        	for ( int j = 0; j < w; j++ ) {
                pixel = pixelMirroredArray[i * w + j];
                // Keeps alpha and green and swaps the red and blue bytes, turning GL's RGBA byte
                // order into Bitmap's packed int layout. Rows are written bottom-up because GL
                // reads from the bottom-left, so with h = 4 source row 0 lands in row 3.
                pixelArray[( h - p - 1 ) * w + j] = ( pixel & 0xff00ff00 ) | ( ( pixel << 16 ) & 0xff0000 ) | ( ( pixel >> 16 ) & 0xff );
        	}
        	p++;
        }
        
        return Bitmap.createBitmap( pixelArray, w, h, Bitmap.Config.ARGB_8888 );
	}
	
	/**
	 * side is a half-length: centre (5,5) with side 2 gives (3,3)–(7,7), a square 4 across.
	 */
	public static RectF squareRect( float centerX, float centerY, float side ) {
		return new RectF( centerX - side, centerY - side, centerX + side, centerY + side );
	}
	
	public static RectF tileRect( float x, float y, float w, float h, int type, float screenHeight, boolean inverted ) {
		
		float scaleFactor = 1;
		
	    // Types 2 to 9 each choose their own trunk scale; any other value, including 1, uses
	    // trunkScale1.
	    switch ( type ) {
        default:
    		scaleFactor = Dimensions.trunkScale1;
    		break;
	    case 2:
    		scaleFactor = Dimensions.trunkScale2;
    		break;
	    case 3:
    		scaleFactor = Dimensions.trunkScale3;
    		break;
	    case 4:
    		scaleFactor = Dimensions.trunkScale4;
    		break;
	    case 5:
    		scaleFactor = Dimensions.trunkScale5;
    		break;
	    case 6:
    		scaleFactor = Dimensions.trunkScale6;
    		break;
	    case 7:
    		scaleFactor = Dimensions.trunkScale7;
    		break;
	    case 8:
    		scaleFactor = Dimensions.trunkScale8;
    		break;
	    case 9:
    		scaleFactor = Dimensions.trunkScale9;
    		break;
	    }

		// Each offset shifts the scaled content inward by half the space the scaling frees, so a
		// scale of 0.8 moves it by 10% of the unit size. When inverted, the top is first pushed
		// down to screenHeight minus unitHeight.
		float offsetX = 0.5f * ( 1 - scaleFactor ) * ScreenMetrics.unitWidth;
		float offsetY = ( inverted ? screenHeight - ScreenMetrics.unitHeight : 0 ) + 0.5f * ( 1 - scaleFactor ) * ScreenMetrics.unitHeight;

		// The third and fourth arguments are scaled as right and bottom coordinates, not added to
		// x and y, so w and h act as edge positions in units.
		return new RectF( ( x * scaleFactor * ScreenMetrics.unitWidth ) + offsetX,
				( ScreenMetrics.unitHeight * y * scaleFactor ) + offsetY,
				( w * scaleFactor * ScreenMetrics.unitWidth ) + offsetX,
				( scaleFactor * ( ScreenMetrics.unitHeight * h ) ) + offsetY );
	}
	
	public static RectF scaleRect( RectF source, float factor, boolean preserveProportion ) {

		Vec2 center = randomPointIn( source );
		// w and h become half-extents around the centre, so a factor of 0.5 gives a rectangle as
		// large as the source. With preserveProportion the height follows the width.
		float w = source.width() * factor;
		float h = source.height() * factor;
		
		if ( preserveProportion )
			h = w;
		
		return new RectF( center.x - w, center.y - h, center.x + w, center.y + h );
	}
	
	public static Uri saveBitmap( Bitmap source, File dir, String filename ) {

		File file = new File( dir, filename );
		Uri uri = null;
		
	    FileOutputStream fileOutputStream = null;
	    
	    try {
	        // A file that cannot be opened returns null before any stream exists.
	        fileOutputStream = new FileOutputStream( file );
	    } 
	    catch ( FileNotFoundException e ) {
	        e.printStackTrace();
	        return uri;
	    }
	    
	    BufferedOutputStream bos = new BufferedOutputStream( fileOutputStream );
	    
	    // PNG is lossless, so the quality argument 1 is ignored.
	    source.compress( Bitmap.CompressFormat.PNG, 1, bos );
	       
	    if ( bos != null ) {
	        try {
	            bos.flush();
	            bos.close();
	            fileOutputStream.flush();
	            fileOutputStream.close();
	            // The URI is set only once both streams have closed without error; any IOException
	            // leaves it null.
	            uri = Uri.parse( "file://" + file.getAbsolutePath() );
	        } 
	        catch ( IOException e ) {
	            e.printStackTrace();
	        }
	    }
	    
	    return uri;
	}
	
	public static Vec2 randomPointIn( RectF source ) {
		// Picks a point inside the rectangle, using a separate Math.random draw for each axis.
		return new Vec2( ( float ) ( source.left + Math.random() * ( source.right - source.left ) ), ( float ) ( source.top + Math.random() * ( source.bottom - source.top ) ) );
	}
	
	public static Vec2 rotatedRectCorner( RectF rect, double angle, boolean relative ) {
		
		double cosA = Math.cos( angle );
		double sinA = Math.sin( angle );
		double w = rect.width() / 2;
		double h = rect.height() / 2;
		
		// Rotates the half-extent vector (w/2, h/2) by angle in radians. When relative is true it
		// is returned as an offset from the origin; otherwise it is added to the top-left corner.
		// With angle 0, a 4×2 rect gives (2,1).
		return relative ?
				new Vec2( ( float ) ( 0 + w * cosA - h * sinA ), ( float ) ( 0 + w * sinA + h * cosA ) ) :
					new Vec2( ( float ) ( rect.left + w * cosA - h * sinA ), ( float ) ( rect.top + w * sinA + h * cosA ) );
	}
	
	public static Vec2 rotatePoint( Vec2 point, Vec2 pivot, float angle ) {
		// Rotates point around pivot by angle in radians: (1,0) about (0,0) by π/2 gives about
		// (0,1).
		return new Vec2( ( float ) ( ( Math.cos( angle ) * ( point.x - pivot.x ) ) - ( Math.sin( angle ) * ( point.y - pivot.y ) ) + pivot.x ), ( float ) ( ( Math.sin( angle ) * ( point.x - pivot.x ) ) + ( Math.cos( angle ) * ( point.y - pivot.y ) ) + pivot.y ) );
	}
	
	public static Vec2 centroid( Vec2[] points ) {
		
		float xSum = 0;
		float ySum = 0;
		
		for ( int i = 0; i < points.length; i++ ) {
			xSum += points[i].x;
			ySum += points[i].y;
		}
		
		// An empty array divides 0 by 0, giving NaN for both coordinates.
		return new Vec2( xSum / points.length, ySum / points.length );
	}
	
	public static void normalizeTouch( MotionEvent event ) {
		// Rescales the event in place from screen pixels to unit space: x = 540 on a
		// 1080-pixel-wide screen becomes half of unitWidth.
		event.setLocation( event.getX() / ScreenMetrics.screenWidth * ScreenMetrics.unitWidth, event.getY() / ScreenMetrics.screenHeight * ScreenMetrics.unitHeight );
	}
	
	public static void addBorderSprites( GroupLayer group, RectF frame, Context context ) {
		
		// s is the tile width, a tenth of unitWidth, and t is the tile height, 0.8856 of s. sw and
		// sh count how many tiles fit along the frame.
		float s = ScreenMetrics.unitWidth * 0.100f;
		float t = s * 0.88560f;
		float sw = frame.width() / s;
		float sh = frame.height() / t;
		
		// If the location on screen can't fit an integral number of sprites...
		
		int wBlocks = ( int ) sw;
		int hBlocks = ( int ) sh;
		
		if ( sw % 1 > s * 0.5f )
			wBlocks++;
		
		if ( sh % 1 > t * 0.5f )
			hBlocks++;
		
		// At least two tiles per side, so each side has both of its corner tiles.
		if ( wBlocks < 2 )
			wBlocks = 2;
		if ( hBlocks < 2 )
			hBlocks = 2;
		
		RectF dest = new RectF();
		float depth = Dimensions.maxWidth;
		
		// Add the vertical GlowLayer elements on both sides of the frame.
		
		for ( int i = 0; i < hBlocks; i++ ) {
			
			int resourceId;
			
			// End rows use frame 36 of the drawable and middle rows use frame 34. The last row's
			// rect has its top and bottom swapped.
			if ( i == 0 || i == hBlocks - 1 )
				resourceId = 36;
			else
				resourceId = 34;
			
			if ( i == hBlocks - 1 )
				dest = new RectF( 0, ( i + 1 ) * t, s, i * t );
			else
				dest = new RectF( 0, i * t, s, ( i + 1 ) * t );
			
			dest.offset( frame.left, frame.top );
			dest.inset( 0, 0 );
			
			group.addLayer( new GlowLayer( dest, depth, context.getResources(), R.drawable.numbers_in_progress_xml, resourceId, 1, -10000, 10000, 1.0f ) );
			
			// The right-hand column sits at column wBlocks - 1, with its left and right swapped.
			if ( i == hBlocks - 1 )
				dest = new RectF( wBlocks * s, ( i + 1 ) * t, ( wBlocks - 1 ) * s, i * t );
			else
				dest = new RectF( wBlocks * s, i * t, ( wBlocks - 1 ) * s, ( i + 1 ) * t );
							
			dest.offset( frame.left, frame.top );
			dest.inset( 0, 0 );
			
			group.addLayer( new GlowLayer( dest, depth, context.getResources(), R.drawable.numbers_in_progress_xml, resourceId, 1, -10000, 10000, 1.0f ) );
		}
		
		// Add the horizontal GlowLayer elements.
		
		depth = Dimensions.maxWidth;
		
		// Horizontal tiles skip the first and last columns, which the vertical loop already
		// filled. The bottom row has its top and bottom swapped.
		for ( int i = 1; i < wBlocks - 1; i++ ) {
			
			dest = new RectF( i * s, 0, ( i + 1 ) * s, t );
			dest.offset( frame.left, frame.top );
			dest.inset( 0, 0 );
			
			group.addLayer( new GlowLayer( dest, depth, context.getResources(), R.drawable.numbers_in_progress_xml, 35, 1, -10000, 10000, 1.0f ) );
			
			dest = new RectF( i * s, hBlocks * t, ( i + 1 ) * s, ( hBlocks - 1 ) * t );
			dest.offset( frame.left, frame.top );
			dest.inset( 0, 0 );
			
			group.addLayer( new GlowLayer( dest, depth, context.getResources(), R.drawable.numbers_in_progress_xml, 35, 1, -10000, 10000, 1.0f ) );
		}
		
		// Add a background to cover the whole region.

		dest = new RectF( frame );
		// The background spans the whole tiled area, inset by 0.6 of a tile on each axis so it
		// sits within the borders.
		dest.bottom = dest.top + ( hBlocks * t );
		dest.right = dest.left + ( wBlocks * s );
		dest.inset( s * 0.6f, t * 0.6f );
		
		GlowLayer glow = new GlowLayer( dest, Dimensions.maxWidth, context.getResources(), -1, 1, -10000, 10000, 1.0f );
		glow.setColor( 1, 1, 1 );

		group.addLayer( glow );
		
		// Modify the original rectangle to reflect the size of the added borders.
		
		frame.right = frame.left + ( wBlocks * s );
		frame.bottom = frame.top + ( hBlocks * t );
	}
	
	public static int[] toDigitArray( int i ) {
		
		// Works on the absolute value, so 305 gives {3, 0, 5} and -42 gives {4, 2}.
		String s = String.valueOf( Math.abs( i ) );
		int[] digits = new int[s.length()];
		
		for ( int digit = 0; digit < s.length(); digit++ )
			digits[digit] = Integer.valueOf( s.substring( digit, digit + 1 ) );
		
		return digits;
	}
	
	public static ArrayList interpolate( Vec2 start, Vec2 destination, float density ) {
		
		ArrayList points = new ArrayList();
		
		// Zero or negative density, or identical endpoints, returns an empty list and avoids
		// dividing by zero.
		if ( density <= 0 || start.equals( destination ) )
			return points;
		
		double distance = Math.sqrt( ( start.x - destination.x ) * ( start.x - destination.x ) + ( start.y - destination.y ) * ( start.y - destination.y ) );
		
		// Example: (0,0) to (3,4) with density 2 has distance 5, so there are 10 points spaced
		// (0.3, 0.4), from (0,0) to (2.7, 3.6). The destination itself is never added.
		int numPoints = ( int ) Math.ceil( distance * density );
		
		float yInterval = ( destination.y - start.y ) / numPoints;
		float xInterval = ( destination.x - start.x ) / numPoints;
		
		for ( int p = 0; p < numPoints; p++ )
			points.add( new Vec2( start.x + p * xInterval, start.y + p * yInterval ) );
		
		return points;
	}
}
