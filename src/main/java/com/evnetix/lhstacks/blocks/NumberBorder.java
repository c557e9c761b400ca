package com.evnetix.lhstacks.blocks;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;

import com.evnetix.lhstacks.R;
import com.evnetix.lhstacks.engine.ScreenMetrics;
import com.evnetix.lhstacks.engine.gl.layer.GlowLayer;
import com.evnetix.lhstacks.engine.gl.layer.GroupLayer;
import com.evnetix.lhstacks.engine.gl.layer.Layer;
import com.evnetix.lhstacks.engine.gl.layer.SimpleLayer;

import org.jbox2d.common.MathUtils;
import org.jbox2d.dynamics.Body;

/**
 * Row of number sprites laid along one side of a body's scaled bounds; draws the listener layer
 * instead while disabled.
 */
public class NumberBorder extends StackableBody {
	private int side = 0;
	private int kind = 0;
	private int frameIndex = 0;

	private GroupLayer sprites = new GroupLayer();
	
	/**
	 * Create a border made from a row of animated number sprites (ticking numbers)
	 * @param context The context that holds the resources.
	 * @param body The body to create the border from.
	 * @param kind The type of number border (0 to 4, selects the sprite frame; 2 is tinted)
	 * @param side The side the numbers slot onto (0 up, 1 down, 2 left, 3 right; other values fall back to 0).
	 * @param maxZoom The maximum zoom of the screen with which this object will be viewed.
	 * @param glow True to generate glowing borders, false for no bloom effect
	 */
	public NumberBorder(Context context, Body body, int kind, int side, float maxZoom, boolean glow) {
		super(context, body);
		
		this.kind = kind;
		// Sides outside 0 to 3 are forced to 0 so layoutSprites always takes one of its two
		// placement branches.
		this.side = (side < 0 || side > 3) ? 0 : side;
		
		// Kinds other than 0 to 4 leave frameIndex at 0.
		switch(this.kind) {
		case 0:
		case 4:
			frameIndex = 52;
			break;
		case 1:
			frameIndex = 54;
			break;
		case 2:
		case 3:
			frameIndex = 53;
			break;
		}
		
		layoutSprites(context.getResources(), maxZoom, glow);
	}
	
	/**
	 * Appends to the existing sprite group, so calling this again adds a second row rather than
	 * replacing the first.
	 */
	public void layoutSprites(Resources resources, float maxZoom, boolean glow) {
		RectF bounds = getScaledBounds(ScreenMetrics.pixelsPerMeter);

		// Stays 1.0 only if side were outside 0 to 3, which the constructor prevents.
		float sideSize = 1.0f;
		
		if(side == 0 || side == 1) {
			sideSize = bounds.height();
		} else if(side == 2 || side == 3) {
			sideSize = bounds.width();
		}

		float spacing = 0.3f;
		// Icons are 0.438 of the side thickness and step by 70% of that, so neighbours overlap by
		// 30%; for a 100 px band, icons are 43.8 px wide with a 30.66 px step.
		float iconSize = sideSize * 0.438f;
		float halfIcon = iconSize * 0.5f;
		
		RectF spriteBox = new RectF(0, 0, iconSize, sideSize);
		//Create and place the row of sprites
		if((side == 0) || (side == 1)) { //Up or down
			//Valid pixel region, from left side to right side.
			for(float x = bounds.left; x + halfIcon < bounds.right; x += iconSize * (1.0f - spacing)) {
				//Create the sprite layer
				spriteBox.offsetTo(x, bounds.top);
				// The same spriteBox is moved and passed each iteration; the layers must take its
				// values when constructed for positions to differ.
				Layer currentSprite = glow ?
										new GlowLayer(
												spriteBox, maxZoom,
												resources, R.drawable.numbers_in_progress_xml, frameIndex,
												0, -10000.0f, 10000.0f, 1.0f
											) :
										new SimpleLayer(
												spriteBox, maxZoom,
												resources, R.drawable.numbers_in_progress_xml, frameIndex, 0);

				currentSprite.setRotation(
						(side == 0) ? 
								0.0f :
								MathUtils.PI );
				
				float angle = 0.3f;
				// End sprites get a fixed tilt of 0.3 radians and middle ones a random tilt within
				// plus or minus 0.15.
				if(x == bounds.left) {
					currentSprite.rotate(angle);
				} else if(x + iconSize * (1.0f - spacing) + halfIcon >= bounds.right) {
					currentSprite.rotate(-angle);
				} else {
					currentSprite.rotate((float)(Math.random() - 0.5) * angle);
				}
				
				float randomScale = 0.2f; 
				// Random uniform scale between 0.9 and 1.1.
				float scale = 1.0f + (float)(Math.random() - 0.5) * randomScale;
				currentSprite.setScale(scale, scale); 
				
				//Add the animated bodyRenderer to our contained list of renderers
				sprites.addLayer(currentSprite);
			}
		} else if((side == 2) || (side == 3)) { //Left or right
			//Valid pixel region, from top to bottom.
			for(float y = bounds.top; y < bounds.bottom; y += iconSize * (1.0f - spacing)) {
				//Create the sprite layer
				if(side == 2) { //Left
					spriteBox.offsetTo(bounds.left, y);
				} else { //Right
					// Right-side sprites start at the horizontal centre, so they occupy the right
					// half of a width equal to sideSize.
					spriteBox.offsetTo(bounds.centerX(), y);
				}
				Layer currentSprite = (glow) ?
											new GlowLayer(
													spriteBox, maxZoom,
													resources, R.drawable.numbers_in_progress_xml, frameIndex,
													0, -10000.0f, 10000.0f, 1.0f
												) :
											new SimpleLayer(
													spriteBox, maxZoom,
													resources, R.drawable.numbers_in_progress_xml, frameIndex,
													0);

				currentSprite.setRotation(
						(side == 2) ? 
								MathUtils.PI/2 :
								-1 * (MathUtils.PI/2) );
				
				float angle = 0.3f;
				if(y == bounds.top) {
					currentSprite.rotate((side == 3) ? -angle : angle);
				} else if(y + sideSize * 0.5f > bounds.bottom) {
					currentSprite.rotate((side == 2) ? -angle : angle);
				} else {
					currentSprite.rotate((float)(Math.random() - 0.5) * angle);
				}
				
				float randomScale = 0.2f; 
				float scale = 1.0f + (float)(Math.random() - 0.5) * randomScale;
				currentSprite.setScale(scale, scale); 
				
				//Add the animated bodyRenderer to our contained list of renderers
				sprites.addLayer(currentSprite);
			}
		}
		
		// Only kind 2 is tinted; the color is set on the whole group after all sprites are added.
		if(kind == 2) {
			sprites.setColor(0.7f, 0.6f, 0.6f);
		}
	}
	
	@Override
	public Layer getRenderer() {
		return enabled ? sprites : listener;
	}
	
	@Override
	public boolean isKinematic() {
		return false;
	}
}
