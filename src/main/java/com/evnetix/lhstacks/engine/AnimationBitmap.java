/*
 * Plays a frame animation on a Canvas from an XML animation-list resource. The constructor parses
 * the resource into AnimationFrame objects chained through setNext, and closes the chain into a
 * ring unless the list is one-shot. start rewinds to the first frame and stamps the clock. Each
 * draw call then spends the time since the last stamp by walking along the chain.
 */
package com.evnetix.lhstacks.engine;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.util.LinkedList;

import org.jbox2d.common.Vec2;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AnimationBitmap {
	
	/**
	 * Monitor taken by start, setPosition and parts of draw.
	 */
	private Object					lock;
	
	private int 					frameWidth		= 0;
	private int 					frameHeight		= 0;
	
	private Vec2 					position		= null;
	/**
	 * Frames in document order; in a ring the last frame's next is the first.
	 */
	private LinkedList 				frames			= new LinkedList();
	
	/**
	 * elapsedRealtime of the last start, or of the last draw that stayed within one frame; draw
	 * measures its time step from here.
	 */
	private long 					startTime		= 0;
	private AnimationFrame			currentFrame	= null;
	
	private boolean 				running			= false;
	
	/**
	 * Read from the first attribute of animation-list; when true the last frame keeps a null next,
	 * so playback stops there.
	 */
	private boolean 				oneShot			= false;
	private int						sampleSize		= 0;
	
	private Paint					paint			= new Paint( Paint.ANTI_ALIAS_FLAG );
	
	public AnimationBitmap( Resources res, int id, Vec2 position, int frameWidth, int frameHeight, int sampleSize ) {
		lock = new Object();
		
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.position = position;
		this.sampleSize = sampleSize;
		
		// Clamping keeps the requested frame size at least 1×1 before it is passed to
		// ResourcePool.loadScaledBitmap.
		if ( this.frameWidth < 1 ) {
			this.frameWidth = 1;
			Log.w( "AnimationBitmap", "Constructor passed frame width value < 1, using frameWidth = 1;" );
		}
		if ( this.frameHeight < 1 ) {
			this.frameHeight = 1;
			Log.w( "AnimationBitmap", "Constructor passed frame height value < 1, using frameHeight = 1;" );
		}
		
    	XmlResourceParser parser = res.getXml( id );
    	
    	AnimationFrame currentFrame = null;
    	AnimationFrame nextFrame = null;

    	try {
    		
    		int eventType = parser.getEventType();
    		
    		while ( eventType != XmlPullParser.END_DOCUMENT ) {
    			
    			if ( eventType == XmlPullParser.START_TAG ) {
    				
    				if ( parser.getName().equals( "animation-list" ) ) {
    					
    					if ( parser.getAttributeCount() > 0 ) {
    						// Only attribute index 0 is read, so the one-shot flag must be the
    						// first attribute on the tag.
    						oneShot = parser.getAttributeBooleanValue( 0, false );
    					}
    				}
    				else if ( parser.getName().equals( "item" ) ) {
    					
    					try {
    						// The attributes follow the schema defined for Drawable resources.
    						int duration = parser.getAttributeIntValue( 0, 100 );
    						// Attributes are read by position: index 0 is the duration in ms,
    						// defaulting to 100, and index 1 is the drawable, which gives 0 when
    						// missing.
    						int resource = parser.getAttributeResourceValue( 1, 0 );
    						
    						Bitmap frameBitmap = ResourcePool.loadScaledBitmap( res, resource, this.frameWidth, this.frameHeight, sampleSize );
    						// Each new frame is linked from the previous one before it becomes the
    						// tail, which builds a singly linked chain in document order.
    						nextFrame = new AnimationFrame( this, frameBitmap, duration, resource );
    						
        					if ( currentFrame != null )
        						currentFrame.setNext( nextFrame );
        					
        					currentFrame = nextFrame;
        					
        					frames.add( currentFrame );
    					}
    					catch (NullPointerException ex){
    						// The item is skipped; the parser moves on below.
    					}
    				}
    			}
    			
    			eventType = parser.next();
    		}

    		// Close the loop from the last frame back to the first
    		if ( !oneShot ) {
    			currentFrame = ( AnimationFrame ) frames.getLast();
    			currentFrame.setNext( ( AnimationFrame ) frames.getFirst() );
    		}
    	}
    	
    	catch ( XmlPullParserException e ) {
    	
    		e.printStackTrace();
    	}
    	
    	catch ( IOException e ) {
    	
    		e.printStackTrace();
    	}
    	// Reached after either parse error too, so the parser is closed whether or not parsing
    	// finished.
    	parser.close();
    	
    	if ( !frames.isEmpty() ) {
    		// Only set when at least one frame was parsed; otherwise currentFrame stays null and
    		// draw returns without drawing.
    		this.currentFrame = ( AnimationFrame ) frames.getFirst();
    	}
	}
	
	/**
	 * Rewinds to the first frame and resets the clock, so the first draw measures its time step
	 * from now.
	 */
	public void start() {
		
		synchronized ( lock ) {
			
			running = true;
			
			if ( !frames.isEmpty() )
				currentFrame = ( AnimationFrame ) frames.getFirst();
				
			startTime = SystemClock.elapsedRealtime();
		}
	}
	
	public void setPosition( int x, int y ) {
		
		synchronized ( lock ) {
			position = new Vec2( x, y );
		}
	}

	public void draw( Canvas canvas ) {
		
		// this method is called whenever in your game loop
		// everything must be redrawn
		
		synchronized ( lock ) {
			if ( currentFrame == null )
				return;
		}
		
		synchronized ( lock ) {
			
			// A frame with no next (the end of a one-shot list), or a stopped animation, is drawn
			// still with the anti-aliasing paint. running is cleared, so later calls take this
			// path until start is called.
			if ( currentFrame.getNext() == null || !running ) {
				running = false;
				canvas.drawBitmap( ( Bitmap ) currentFrame.getBitmap().get(), position.x, position.y, paint );
				return;
			}
		}
		
		long now = SystemClock.elapsedRealtime();
		long delta = now - startTime;
		
		boolean canRun = true;
		
		// Worked case: frames last 100, the current one has elapsed 30, and delta is 150. Since
		// 30+150 is not below 100, delta becomes 150-70 = 80 and the next frame starts at 0. 80 <
		// 100, so that frame stores 80, is drawn, and startTime is restamped.
		while ( canRun ) {
			if ( currentFrame.getElapsed() + delta < currentFrame.getDuration() ) {
				currentFrame.addElapsed( delta );
				canRun = false;
				
				canvas.drawBitmap( ( Bitmap ) currentFrame.getBitmap().get(), position.x, position.y, null );
				
				synchronized(lock) {
					// Restamping here makes the next delta cover only the time since this frame
					// was drawn.
					startTime = SystemClock.elapsedRealtime();
				}
			}
			else {
				// Subtracts only the part of the frame that was left and carries the rest into the
				// next frame, so a long gap skips several frames.
				delta -= currentFrame.getDuration() - currentFrame.getElapsed();
				currentFrame.resetElapsed();
				if ( currentFrame.getNext() != null ) {
					currentFrame = currentFrame.getNext();
				}
				else {
					// Reached only in a one-shot chain: the last frame stays current and is drawn,
					// and running false sends later draws to the still-frame path.
					running = false;
					canRun = false;
					currentFrame.resetElapsed();
					
					canvas.drawBitmap( ( Bitmap ) currentFrame.getBitmap().get(), position.x, position.y, null );
				}
			}
		}
	}
}
