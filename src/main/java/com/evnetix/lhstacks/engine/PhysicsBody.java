package com.evnetix.lhstacks.engine;

import android.graphics.RectF;

import com.evnetix.lhstacks.engine.gl.layer.Layer;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Transform;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.Fixture;

/**
 * Base of every game body: holds the Box2D body, gives its bounds in metres or scaled to pixels,
 * and leaves drawing, scoring and the done state to the subclasses (SuperBlock, StackableBody).
 */
public abstract class PhysicsBody implements Stackable {
	/**
	 * Every bounds and centre method below reads this body, so it must not be null when they are
	 * called.
	 */
	protected Body body = null;

	/**
	 * While false, subclasses draw the listener layer instead of their own sprite.
	 */
	protected boolean enabled = true;
	protected Layer listener = null;

	public PhysicsBody(Body body) {
		this.body = body;
	}

	public Body getBody() {
		return body;
	}

	/**
	 * The layer to draw for this body this frame, placed where the body is.
	 */
	public abstract Layer getRenderer();

	/**
	 * True once the body is done (removed or destroyed); done bodies are not drawn.
	 */
	public abstract boolean isActive();

	/**
	 * Marks the body done.
	 */
	public abstract void update();

	/**
	 * Takes the body out of the game before its Box2D body is destroyed: it reports itself done, so
	 * the spawners, triggers and targets that still hold it let it go.
	 */
	public void release() {
		update();
	}

	/**
	 * Bounds of all fixtures, in metres. With shape true the fixtures are taken unrotated, at the
	 * body's origin, so the rect keeps the shape's own width and height; with shape false it is
	 * the box around the fixtures as they lie in the world now.
	 */
	public RectF computeBounds(boolean shape) {
		Transform xf = new Transform();
		if (shape) {
			xf.setIdentity();
		} else {
			xf.set(body.getTransform());
		}
		RectF bounds = null;
		// Every body here is built from polygons.
		for (Fixture fixture = body.getFixtureList(); fixture != null; fixture = fixture.getNext()) {
			// A fixture with any other shape would throw ClassCastException here.
			PolygonShape polygon = (PolygonShape) fixture.getShape();
			for (int i = 0; i < polygon.getVertexCount(); i++) {
				Vec2 v = Transform.mul(xf, polygon.getVertex(i));
				if (bounds == null) {
					bounds = new RectF(v.x, v.y, v.x, v.y);
				} else {
					bounds.union(v.x, v.y);
				}
			}
		}
		// A body with no fixtures gives an empty rect at 0,0, which is then moved to the body's
		// position when shape is true.
		if (bounds == null) {
			bounds = new RectF();
		}
		if (shape) {
			// The identity transform left the vertices in body-local coordinates, and this moves
			// the unrotated box to where the body is. E.g. a local (0,0)-(2,1) box on a body at
			// (5,3) gives (5,3)-(7,4).
			bounds.offset(body.getPosition().x, body.getPosition().y);
		}
		return bounds;
	}

	public RectF getBounds() {
		return computeBounds(false);
	}

	public RectF getScaledBounds(float scale) {
		return scaleRect(computeBounds(false), scale);
	}

	public RectF getScaledShapeBounds(float scale) {
		return scaleRect(computeBounds(true), scale);
	}

	/**
	 * Centre of the bounds, in metres.
	 */
	public Vec2 getCenter() {
		RectF bounds = getBounds();
		// This is the centre of the world-space bounds, which differs from getSavedCenter when the
		// boxes are laid out from a corner.
		return new Vec2(bounds.centerX(), bounds.centerY());
	}

	public Vec2 getScaledCenter(float scale) {
		// E.g. a centre of (1.5, 2) m at a scale of 30 gives (45, 60).
		return getCenter().mul(scale);
	}

	/**
	 * The body's origin in metres: the corner its boxes are laid out from.
	 */
	public Vec2 getSavedCenter() {
		return new Vec2(body.getPosition());
	}

	/**
	 * The first fixture the body was given (Box2D lists fixtures newest first): the full-size
	 * outline that sets the sprite's size.
	 */
	public Fixture findTopFixture() {
		Fixture top = body.getFixtureList();
		// Walks the whole list. A body with no fixtures gives null.
		while (top != null && top.getNext() != null) {
			top = top.getNext();
		}
		return top;
	}

	/**
	 * A new rect with every edge multiplied by scale, e.g. metres to pixels.
	 */
	public static RectF scaleRect(RectF rect, float scale) {
		// E.g. (1, 2, 3, 4) at scale 30 gives (30, 60, 90, 120).
		return new RectF(rect.left * scale, rect.top * scale, rect.right * scale, rect.bottom * scale);
	}
}
