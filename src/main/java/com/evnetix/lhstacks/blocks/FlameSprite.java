/*
 * Stackable, non-kinematic physics body drawn as a group of three layers: a body sprite from an
 * atlas, a looping animated fire line, and a thin tail. The constructor sizes all three from the
 * body's scaled shape bounds. Each getRenderer call then places the fire line and tail using the
 * current fill level and moves the whole group to the body's angle and world centre. setFill keeps
 * fill within 0..1, and markEnded and isTriggered share one flag.
 */
package com.evnetix.lhstacks.blocks;

import android.content.Context;
import android.graphics.RectF;

import com.evnetix.lhstacks.R;
import com.evnetix.lhstacks.engine.Dimensions;
import com.evnetix.lhstacks.engine.ScreenMetrics;
import com.evnetix.lhstacks.engine.gl.layer.AnimatedLayer;
import com.evnetix.lhstacks.engine.gl.layer.GroupLayer;
import com.evnetix.lhstacks.engine.gl.layer.Layer;
import com.evnetix.lhstacks.engine.gl.layer.SimpleLayer;

import org.jbox2d.dynamics.Body;

public class FlameSprite extends StackableBody {

	protected GroupLayer parts = null;
	protected SimpleLayer bodySprite = null;
	protected SimpleLayer tail = null;
	protected AnimatedLayer fireLine = null;
	protected float lineWidth = 1;
	protected float lineLength = 1;
	protected boolean ended = false;
	protected RectF bounds = null;
	protected float fill = 1f;

	public FlameSprite(Context c, Body body) {
		super(c, body);

		// Shape bounds are converted to pixels and moved to start at 0,0, so only their size
		// matters; the group offset supplies the position at render time.
		this.bounds = this.getScaledShapeBounds(ScreenMetrics.pixelsPerUnit);
		this.bounds.offsetTo(0, 0);

		this.bodySprite = new SimpleLayer(this.bounds, Dimensions.heightStepC, c.getResources(), R.drawable.littlehappy_final_atlas4_xml, 21, 2);

		// The fire line is 20% of the body width with a fixed 2.09 length ratio; e.g. width 1 at
		// 100 pixels per unit gives a 20 by 41.8 pixel line and a 4 pixel wide tail.
		this.lineWidth = this.getBounds().width() * 0.2f * ScreenMetrics.pixelsPerUnit;
		this.lineLength = this.lineWidth * 2.09f;

		this.fireLine = new AnimatedLayer(new RectF(0, 0, this.lineWidth, this.lineLength), R.drawable.fire_line, c.getResources(), Dimensions.heightStepC, true, 2);
		this.fireLine.setOneShot(false);

		this.tail = new SimpleLayer(new RectF(0, 0, this.lineWidth * 0.2f, this.lineLength), Dimensions.heightStepC, c.getResources(), R.drawable.blocksandother_final_atlas_xml, 4, 2);

		this.parts = new GroupLayer();
		this.parts.addLayer(this.tail);
		this.parts.addLayer(this.bodySprite);
		this.parts.addLayer(this.fireLine);
	}

	@Override
	public Layer getRenderer() {
		if (!enabled) {
			return this.listener;
		} else {
			// Example: bounds height 50, lineLength 41.8, fill 1, sizeFactor 1 gives -20 - 41.8 -
			// 0.06 = -61.86; fill moves the flame by at most 0.06 times sizeFactor.
			float yOffset = -this.bounds.height() * 0.4f - this.lineLength - fill * 0.5f * 0.12f * ScreenMetrics.sizeFactor;

			// Both layers are centred on the group origin: the line spans half its width either
			// side, and the tail, a fifth as wide, spans a tenth either side and starts where the
			// line ends.
			this.fireLine.setPosition(-this.lineWidth * 0.5f, yOffset);

			this.tail.setPosition(-this.lineWidth * 0.1f, yOffset + this.lineLength);

			this.parts.setRotation(this.body.getAngle());
			this.parts.setOffset(this.body.getWorldCenter().x * ScreenMetrics.pixelsPerUnit, this.body.getWorldCenter().y * ScreenMetrics.pixelsPerUnit);

			return this.parts;
		}
	}

	/**
	 * Out-of-range values are clamped, e.g. 1.4 becomes 1.0 and -0.2 becomes 0.0.
	 */
	public void setFill(float fill) {
		this.fill = fill;

		if (this.fill > 1.0f) {
			this.fill = 1.0f;
		}

		if (this.fill < 0.0f) {
			this.fill = 0.0f;
		}
	}

	@Override
	public boolean isKinematic() {
		return false;
	}

	public void markEnded() {
		this.ended = true;
	}

	public boolean isTriggered() {
		return ended;
	}
}
