/*
 * Stackable block drawn with one atlas sprite, whose ray path bends through internal nodes.
 * raycast rotates the segment ends into the body's unrotated frame, snaps each end to the nearest
 * of three nodes, rotates those nodes back, and joins three interpolated legs. getRenderer places
 * the sprite by the world centre for dynamic bodies; for other body types it uses the saved centre
 * plus a rotated corner of the shape bounds.
 */
package com.evnetix.lhstacks.objects.stack;

import android.content.Context;
import android.graphics.RectF;

import com.evnetix.lhstacks.R;
import com.evnetix.lhstacks.engine.Dimensions;
import com.evnetix.lhstacks.engine.EngineUtils;
import com.evnetix.lhstacks.engine.ScreenMetrics;
import com.evnetix.lhstacks.engine.gl.layer.Layer;
import com.evnetix.lhstacks.engine.gl.layer.SimpleLayer;

import java.util.ArrayList;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyType;

public class BentBlock extends SuperBlock {
	private SimpleLayer sprite = null;

	public BentBlock(Context c, Body body) {
		super(body);

		RectF rect = this.getScaledShapeBounds(ScreenMetrics.pixelsPerUnit);

		this.sprite = new SimpleLayer(new RectF(0, 0, rect.width(), rect.height()), Dimensions.heightStepC, c.getResources(), R.drawable.blocksandother_final_atlas_xml, 3, 2);
	}

	// Routes the ray through the nodes of the block closest to its start and end points.
	@Override
	public ArrayList raycast(Vec2 begin, Vec2 finish, float epsilon) {

		ArrayList result = new ArrayList();

		// Both ends are rotated by minus the body angle about the world centre in pixels, so node
		// distances can be measured in the block's own frame.
		Vec2 beginRot = EngineUtils.rotatePoint(begin, this.body.getWorldCenter().mul(ScreenMetrics.pixelsPerUnit), -this.body.getAngle());
		Vec2 finishRot = EngineUtils.rotatePoint(finish, this.body.getWorldCenter().mul(ScreenMetrics.pixelsPerUnit), -this.body.getAngle());

		Vec2 pDbNode = this.body.getWorldCenter().mul(ScreenMetrics.pixelsPerUnit);

		// The three nodes lie on a line through the centre, 1.5 units either side in y, in pixel
		// space.
		Vec2 pDbNodeLeft = new Vec2(pDbNode.x, pDbNode.y - ScreenMetrics.pixelsPerUnit * 1.5f);
		Vec2 pDbNodeRight = new Vec2(pDbNode.x, pDbNode.y + ScreenMetrics.pixelsPerUnit * 1.5f);
		// The nearest node starts as the right one and is replaced only when another is strictly
		// closer, so ties go to the right node first, then the centre.
		Vec2 pDbNodeBeginRot = new Vec2(pDbNodeRight);

		if (EngineUtils.distance(beginRot, pDbNode) < EngineUtils.distance(beginRot, pDbNodeBeginRot)) {
			pDbNodeBeginRot = new Vec2(pDbNode);
		}

		if (EngineUtils.distance(beginRot, pDbNodeLeft) < EngineUtils.distance(beginRot, pDbNodeBeginRot)) {
			pDbNodeBeginRot = new Vec2(pDbNodeLeft);
		}

		Vec2 pDbNodeFinishRot = new Vec2(pDbNodeRight);

		if (EngineUtils.distance(finishRot, pDbNode) < EngineUtils.distance(finishRot, pDbNodeFinishRot)) {
			pDbNodeFinishRot = new Vec2(pDbNode);
		}

		if (EngineUtils.distance(finishRot, pDbNodeLeft) < EngineUtils.distance(finishRot, pDbNodeFinishRot)) {
			pDbNodeFinishRot = new Vec2(pDbNodeLeft);
		}

		// The chosen nodes are rotated back by the body angle so the path is in the same frame as
		// begin and finish.
		pDbNodeBeginRot = EngineUtils.rotatePoint(pDbNodeBeginRot, this.body.getWorldCenter().mul(ScreenMetrics.pixelsPerUnit), this.body.getAngle());
		pDbNodeFinishRot = EngineUtils.rotatePoint(pDbNodeFinishRot, this.body.getWorldCenter().mul(ScreenMetrics.pixelsPerUnit), this.body.getAngle());

		// The path is begin to start node, node to node, then node to finish, each leg
		// interpolated at epsilon spacing.
		result.addAll(EngineUtils.interpolate(begin, pDbNodeBeginRot, epsilon));
		result.addAll(EngineUtils.interpolate(pDbNodeBeginRot, pDbNodeFinishRot, epsilon));
		result.addAll(EngineUtils.interpolate(pDbNodeFinishRot, finish, epsilon));

		return result;
	}

	@Override
	public Layer getRenderer() {
		if (!enabled) {
			return this.listener;
		} else {
			this.sprite.setRotation(this.body.getAngle());

			if (this.body.getType() == BodyType.DYNAMIC) {
				this.sprite.setOffset(this.body.getWorldCenter().x * ScreenMetrics.pixelsPerUnit, this.body.getWorldCenter().y * ScreenMetrics.pixelsPerUnit);
			} else {
				// Non-dynamic bodies are positioned from the saved centre rather than the live
				// world centre, offset by the shape's rotated corner.
				Vec2 rotOffset = EngineUtils.rotatedRectCorner(this.getScaledShapeBounds(ScreenMetrics.pixelsPerUnit), this.body.getAngle(), true);
				this.sprite.setOffset(rotOffset.x + this.getSavedCenter().x * ScreenMetrics.pixelsPerUnit, rotOffset.y + this.getSavedCenter().y * ScreenMetrics.pixelsPerUnit);
			}

			return this.sprite;
		}
	}
}
