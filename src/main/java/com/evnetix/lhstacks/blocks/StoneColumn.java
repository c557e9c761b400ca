/*
 * Kinematic stackable body drawn as a row of stone atlas tiles: a cap tile at each end, with the
 * last one mirrored, and middle tiles between them. The constructor picks the tile count from the
 * shape's pixel size, then stretches and re-spaces the tiles so they span the width. getRenderer
 * returns the group at zero offset, so the tiles keep the shape's own pixel coordinates.
 */
package com.evnetix.lhstacks.blocks;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.FloatMath;

import com.evnetix.lhstacks.R;
import com.evnetix.lhstacks.engine.Dimensions;
import com.evnetix.lhstacks.engine.ScreenMetrics;
import com.evnetix.lhstacks.engine.gl.layer.GroupLayer;
import com.evnetix.lhstacks.engine.gl.layer.Layer;
import com.evnetix.lhstacks.engine.gl.layer.SimpleLayer;

import org.jbox2d.dynamics.Body;

public class StoneColumn extends StackableBody {

	private GroupLayer segments = new GroupLayer();
	private SimpleLayer topCap = null;
	private SimpleLayer bottomCap = null;
	private Rect clip = null;

	public StoneColumn(Context context, Body body, int variant) {
		super(context, body);

		RectF farea = this.getScaledShapeBounds(ScreenMetrics.pixelsPerUnit);

		// Tiles are roughly square. Example: a 200 by 40 pixel shape gives step 41 and segs 4.878,
		// so nseg is 4; 0.878 is not above 20.5, so no tile is added.
		float step = FloatMath.ceil(1 * farea.height()) + 1;
		float segs = farea.width() / step;

		int nseg = (int) segs;

		if ((segs % 1) > (step * 0.5f)) {
			nseg++;
		}

		// At least two tiles are kept so both end caps exist.
		if (nseg < 2) {
			nseg = 2;
		}

		SimpleLayer layer = null;
		float px = farea.left;

		for (int i = 0; i < nseg; i++) {
			if (i == 0) {
				// End tiles use atlas index 2 and middle tiles index 1; px advances by step - 1,
				// so each tile overlaps the previous one by one pixel.
				layer = new SimpleLayer(new RectF(px, farea.top, px + step, farea.bottom), Dimensions.screenHeightRef, this.context.getResources(), R.drawable.stone_final_atlas_xml, 2, 0);
			} else if (i == nseg - 1) {
				// Last segment is mirrored horizontally
				layer = new SimpleLayer(new RectF(px + step, farea.top, px, farea.bottom), Dimensions.screenHeightRef, this.context.getResources(), R.drawable.stone_final_atlas_xml, 2, 0);
			} else {
				layer = new SimpleLayer(new RectF(px, farea.top, px + step, farea.bottom), Dimensions.screenHeightRef, this.context.getResources(), R.drawable.stone_final_atlas_xml, 1, 0);
			}

			this.segments.addLayer(layer);
			px += step - 1;
		}

		// Continuing the example: sstep = (200 - 4 * 36) / 4 = 14 and zscale = 55 / 41, about
		// 1.34, so tiles are widened and shifted by 0, 14, 28 and 42 pixels.
		float sstep = (farea.width() - nseg * (step - 5)) / nseg;

		float zscale = (sstep + step) / step;

		for (int i = 0; i < this.segments.getLayerCount(); i++) {
			this.segments.getLayer(i).setScale(zscale, 1f);

			this.segments.getLayer(i).setOffset(i * sstep, 0);
		}
	}

	@Override
	public boolean isKinematic() {
		return true;
	}

	@Override
	public Layer getRenderer() {
		if (!enabled) {
			return listener;
		} else {
			this.segments.setOffset(0, 0);

			return this.segments;
		}
	}
}
