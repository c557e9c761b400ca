/*
 * Draws a translucent touch bar from one group of layers and stamps a small fading marker into
 * that group wherever a touch lands inside the bar. The constructor fills the group with the bar
 * and three strips. onStart puts the group into the scene's actors. Each later onTouch appends a
 * marker to the same group, so new markers are drawn with the bar without being added to the scene
 * themselves.
 */
package com.evnetix.lhstacks.behavior;

import android.content.Context;
import android.graphics.RectF;

import com.evnetix.lhstacks.R;
import com.evnetix.lhstacks.engine.Dimensions;
import com.evnetix.lhstacks.engine.EngineUtils;
import com.evnetix.lhstacks.engine.Persistence;
import com.evnetix.lhstacks.engine.gl.GameScene;
import com.evnetix.lhstacks.engine.gl.layer.DefaultGroupLayer;
import com.evnetix.lhstacks.engine.gl.layer.FadeLayer;
import com.evnetix.lhstacks.engine.gl.layer.SimpleLayer;
import com.evnetix.lhstacks.engine.music.SoundEffects;

// colorful line
public class MarkerBar extends StageTrigger {
	
	/**
	 * Holds the four bar layers first and then every marker that onTouch adds; this class never
	 * removes any of them.
	 */
	private DefaultGroupLayer group;
	private RectF bounds;
	/**
	 * Keeps onStart from adding the group to scene.actors a second time.
	 */
	private boolean added;
	
	public MarkerBar(RectF rect) {
		super();
		added = false;
		this.bounds = null;
		group = new DefaultGroupLayer();
		this.bounds = new RectF(rect);
		
		{
			SimpleLayer background = new SimpleLayer(this.bounds, Dimensions.screenHeightRef - 3.0f * Dimensions.scaleA, -1, 1);
			background.setColor(0.8f, 0.8f, 1.0f);
			background.setAlpha(0.455f);
			
			// Each strip sits at a fraction of the bar width and spans its full height: 5% to 14%
			// from the left, 16.5% to 18.5% from the left, and 6.5% to 4% in from the right. On a
			// 200-wide bar the first strip runs from left+10 to left+28.
			SimpleLayer dim1 = new SimpleLayer(new RectF(
					this.bounds.left + 0.05f * this.bounds.width(),
					this.bounds.top,
					this.bounds.left + 0.05f * this.bounds.width() + 0.09f * this.bounds.width(),
					this.bounds.top + this.bounds.height()), 
				Dimensions.screenHeightRef - 3.0f * Dimensions.scaleA, 
				-1, 
				1);
			dim1.setColor(0.8f, 0.8980392f, 1.0f);
			dim1.setAlpha(0.455f);
			
			SimpleLayer dim2 = new SimpleLayer(new RectF(
					this.bounds.left + 0.165f * this.bounds.width(),
					this.bounds.top,
					this.bounds.left + 0.165f * this.bounds.width() + 0.02f * this.bounds.width(),
					this.bounds.top + this.bounds.height()), 
				Dimensions.screenHeightRef - 3.0f * Dimensions.scaleA, 
				-1, 
				1);
			dim2.setColor(0.8f, 0.8980392f, 1.0f);
			dim2.setAlpha(0.455f);
			
			SimpleLayer dim3 = new SimpleLayer(new RectF(
					this.bounds.right -  0.065f * this.bounds.width() ,
					this.bounds.top,
					this.bounds.right - 0.065f * this.bounds.width() + 0.025f * this.bounds.width(),
					this.bounds.top + this.bounds.height()), 
				Dimensions.screenHeightRef - 3.0f * Dimensions.scaleA, 
				-1, 
				1);
			dim3.setColor(0.8f, 0.8980392f, 1.0f);
			dim3.setAlpha(0.455f);
			
			group.addLayer(background);
			group.addLayer(dim1);
			group.addLayer(dim2);
			group.addLayer(dim3);
		}
	}

	public boolean onTouch(Context ctx, float x, float y) {
		if (bounds.contains(x, y)) {
			// The marker is 5% of the bar width wide; the next line stretches its height to 1.62
			// times that width.
			RectF touch = EngineUtils.squareRect(x, y, this.bounds.width() * 0.05f);
			touch.bottom = touch.top + 1.62f * touch.width();
			if (!bounds.contains(touch)) {
				RectF intersect = new RectF(bounds);
				// A marker that pokes out of the bar is pushed back in by its overhang. With bar
				// left 100, marker left 97 and width 10, the overlap is 7 wide and dx is 1, so the
				// marker moves right by 3 and its left edge lands on 100.
				if (intersect.intersect(touch)) {
					float dx = touch.left < bounds.left ? 1 : -1;
					float dy = (touch.top < bounds.top ? 1 : -1);
					
					touch.offset(
						dx * Math.abs(touch.width() - intersect.width()),
						dy * Math.abs(touch.height() - intersect.height()));
				}
			}
			
			
			FadeLayer marker = new FadeLayer(touch, 
				Dimensions.screenHeightRef - 3.5f * Dimensions.scaleA, 
				ctx.getResources(),
				R.drawable.numbers_in_progress_xml, 
				66, 
				6000, 
				true,
				0);
			
			marker.setColor(1.0f, 0.8f, 1.0f);
			
			// Random tilt between -1 and 1.
			marker.setRotation(2.0f * ((float) Math.random() - 0.5f));
			
			if (Persistence.getBoolean(4)) {
				SoundEffects.playSoundAtFullVolume(ctx, 25);
			}
			
			group.addLayer(marker);
			
			// True tells the caller the touch was used; a touch outside bounds returns false and
			// adds nothing.
			return true;
		}
		return false;
	}

	@Override
	public void onUpdate(Context ctx, GameScene scene) {
	}

	@Override
	public void onStart(Context ctx, GameScene scene) {
		if (!added) {
			scene.actors.add(group);
			added = true;
		}
		
		switch (scene.stage) {
		case 1:
			break;
		}		
	}
}
