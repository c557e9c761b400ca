/*
 * A SimpleLayer that also carries its display time as one animation frame; AnimatedLayer reads
 * this through getDuration to decide when to advance.
 */
package com.evnetix.lhstacks.engine.gl.layer;

import android.content.res.Resources;
import android.graphics.RectF;

public class FrameLayer extends SimpleLayer {
	private long duration = 100L;

	public FrameLayer(RectF bounds, Resources resources, long frameDuration, float z,
			int resourceId, int index, int alignFlags) {
		super(bounds, z, resources, resourceId, index, alignFlags);
		duration = frameDuration;
	}

	public long getDuration() {
		return duration;
	}
}
