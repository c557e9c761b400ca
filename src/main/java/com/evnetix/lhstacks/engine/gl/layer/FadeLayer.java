/*
 * Fades one drawable using a TimedInterpolator reset with 1.0 and 0.4, copying its value into
 * alpha on each write. Once the interpolator stops running, the layer marks itself done and writes
 * nothing more.
 */
package com.evnetix.lhstacks.engine.gl.layer;

import android.content.res.Resources;
import android.graphics.RectF;
import android.os.Parcel;

import com.evnetix.lhstacks.engine.TimedInterpolator;

public class FadeLayer extends SimpleLayer {
	TimedInterpolator fader;

	public FadeLayer(RectF bounds, float z, Resources resource, int drawableResourceId, int drawableDefaultIndex, long fadeSpeed, boolean setOnEnter, int alignFlags) {
		super(bounds, z, resource, drawableResourceId, drawableDefaultIndex, alignFlags);
		fader = new TimedInterpolator();
		fader.reset(fadeSpeed, 1.0F, 0.4F);
		if (setOnEnter) {
			fader.start();
		}
	}

	@Override
	public void writeState(Parcel parcel) {
		if (!isDone()) {
			boolean updatesRunning = fader.isRunning();
			if (!updatesRunning) {
				// The write that notices the end outputs nothing.
				markDone();
			}
			else {
				setAlpha(fader.getValue());
				super.writeState(parcel);
			}
		}
	}
}
