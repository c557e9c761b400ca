/*
 * A SimpleLayer whose record carries three extra glow values. Its writeState writes the same
 * fields as SimpleLayer but skips the color faders and the depth-based dimming, so unset color
 * channels always become 1.0.
 */
package com.evnetix.lhstacks.engine.gl.layer;

import android.content.res.Resources;
import android.graphics.RectF;
import android.os.Parcel;

public class GlowLayer extends SimpleLayer {
	private float glowRadius;
	private float glowIntensity;
	private float glowSpread;

	public GlowLayer(RectF bounds, float depth, Resources resources,
			int drawableId, int alignFlags, float glowRadius, float glowIntensity, float glowSpread) {
		// Uses SimpleLayer's default full-texture coordinates instead of reading an XML item.
		super(bounds, depth, drawableId, alignFlags);
		this.glowRadius = glowRadius;
		this.glowIntensity = glowIntensity;
		this.glowSpread = glowSpread;
	}

	public GlowLayer(RectF bounds, float depth, Resources resources,
			int drawableResourceId, int drawableDefaultIndex, int alignFlags, float glowRadius, float glowIntensity, float glowSpread) {
		// Reads the drawable and texture coordinates from the XML item at drawableDefaultIndex, as
		// SimpleLayer does.
		super(bounds, depth, resources, drawableResourceId,
				drawableDefaultIndex, alignFlags);
		this.glowRadius = glowRadius;
		this.glowIntensity = glowIntensity;
		this.glowSpread = glowSpread;
	}

	@Override
	public void writeState(Parcel parcel) {
		if (!isDone()) {
			parcel.writeInt(drawableId);
			parcel.writeFloatArray(vertices);
			parcel.writeFloat(alpha);
			parcel.writeFloat(red == -1F ? 1.0F : red);
			parcel.writeFloat(green == -1F ? 1.0F : green);
			parcel.writeFloat(blue == -1F ? 1.0F : blue);
			parcel.writeFloat(pivot.x + offset.x);
			parcel.writeFloat(pivot.y + offset.y);
			parcel.writeFloat(rotation);
			parcel.writeFloat(scale.x);
			parcel.writeFloat(scale.y);
			// This record writes 1 where SimpleLayer writes 0, then follows it with the three glow
			// values.
			parcel.writeInt(1);
			parcel.writeFloat(glowRadius);
			parcel.writeFloat(glowIntensity);
			parcel.writeFloat(glowSpread);
		}
	}
}
