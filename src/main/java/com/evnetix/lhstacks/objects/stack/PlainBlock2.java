/*
 * Non-kinematic stackable block drawn with one atlas sprite. The sprite is sized once from the
 * shape's pixel bounds, then rotated and moved to the body's world centre on each getRenderer
 * call.
 */
package com.evnetix.lhstacks.objects.stack;

import android.content.Context;
import android.graphics.RectF;

import com.evnetix.lhstacks.R;
import com.evnetix.lhstacks.engine.Dimensions;
import com.evnetix.lhstacks.engine.ScreenMetrics;
import com.evnetix.lhstacks.engine.gl.layer.Layer;
import com.evnetix.lhstacks.engine.gl.layer.SimpleLayer;

import org.jbox2d.dynamics.Body;

public class PlainBlock2 extends SuperBlock {
	private SimpleLayer sprite = null;

	public PlainBlock2(Context c, Body body) {
		super(body);

		// Only the size of the pixel bounds is used; the sprite is built at 0,0 and positioned
		// through its offset.
		RectF rect = this.getScaledShapeBounds(ScreenMetrics.pixelsPerUnit);

		this.sprite = new SimpleLayer(new RectF(0, 0, rect.width(), rect.height()), Dimensions.heightStepC, c.getResources(), R.drawable.blocksandother_final_atlas_xml, 4, 2);
	}

	@Override
	public boolean isKinematic() {
		return false;
	}

	@Override
	public Layer getRenderer() {
		if (!enabled) {
			return this.listener;
		} else {
			this.sprite.setRotation(this.body.getAngle());
			this.sprite.setOffset(this.body.getWorldCenter().x * ScreenMetrics.pixelsPerUnit, this.body.getWorldCenter().y * ScreenMetrics.pixelsPerUnit);

			return this.sprite;
		}
	}
}
