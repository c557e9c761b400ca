/*
 * Abstract base for stack blocks: builds single-box jbox2d bodies and tracks age, parent, base
 * height and touching neighbours. The static createBody overloads fill in the defaults in turn.
 * getTouchingObjects combines live contacts with an optional AABB query through FixtureCollector.
 * update sets the flag that isActive reports. setBaseValue and setImpactPoint together give
 * getTotalValue.
 */
package com.evnetix.lhstacks.objects.stack;

import android.graphics.RectF;
import android.os.SystemClock;
import android.util.Log;

import com.evnetix.lhstacks.engine.BodyRayCast;
import com.evnetix.lhstacks.engine.EngineUtils;
import com.evnetix.lhstacks.engine.PhysicsBody;
import com.evnetix.lhstacks.engine.Stackable;

import java.util.ArrayList;
import java.util.Vector;

import org.jbox2d.collision.AABB;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;
import org.jbox2d.dynamics.contacts.ContactEdge;

public abstract class SuperBlock extends PhysicsBody {

	protected static int sequence = 1;
	protected boolean finished = false;
	protected boolean triggered = false;
	protected long startTime = 0;
	public boolean active = false;
	protected boolean destroyed = false;
	protected long lastTime = -1L;
	protected RectF area = null;
	protected RectF extent = null;
	protected int slots = 0;
	protected int rows = 0;
	private float minY = 10;
	private float height = 10;
	private Stackable owner = null;
	private Vector pending = new Vector();
	private BodyRayCast tracker = new BodyRayCast();

	public SuperBlock(Body body) {
		super(body);

		this.startTime = SystemClock.elapsedRealtime();
	}

	public static Body createBody(World world, float den, float frict, float rest, float xm, float ym, float xl, float yl, float angle) {
		// Defaults: a dynamic body, mask 65535 so every category collides, and fixture user data
		// 3, which FixtureCollector compares with SKIP.
		return SuperBlock.createBody(world, den, frict, rest, xm, ym, xl, yl, angle, BodyType.DYNAMIC, 65535, 3);
	}

	public static Body createBody(World world, float den, float frict, float rest, float xm, float ym, float xl, float yl, float angle, BodyType bodyType, int mask) {
		return SuperBlock.createBody(world, den, frict, rest, xm, ym, xl, yl, angle, bodyType, mask, 3);
	}

	public static Body createBody(World world, float den, float frict, float rest, float xm, float ym, float xl, float yl, float angle, BodyType bodyType, int mask, int flags) {
		BodyDef bodyDef = new BodyDef();
		bodyDef.position.set(new Vec2(xm, ym));
		bodyDef.type = bodyType;
		bodyDef.angle = angle;
		bodyDef.linearDamping = 0.1f;
		bodyDef.angularDamping = 0.3f;

		Body body = world.createBody(bodyDef);

		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.density = den;
		fixtureDef.friction = frict;
		fixtureDef.restitution = rest;
		fixtureDef.filter.maskBits = mask;

		PolygonShape shape = new PolygonShape();
		float xo = xl / 2;
		float yo = yl / 2;
		// The box is offset by its half extents, so (xm, ym) is a corner of the box and its centre
		// sits at (xm + xl/2, ym + yl/2).
		shape.setAsBox(xo, yo, new Vec2(xo, yo), 0);
		fixtureDef.shape = shape;
		fixtureDef.userData = flags;
		body.createFixture(fixtureDef);

		return body;
	}

	@Override
	public ArrayList raycast(Vec2 begin, Vec2 finish, float epsilon) {
		return EngineUtils.interpolate(begin, finish, epsilon);
	}

	@Override
	public void setParent(Stackable owner) {
		this.owner = owner;
	}

	@Override
	public void setImpactPoint(Vec2 vector) {
		// Height is the distance from the body's world centre to the impact point, not a vertical
		// difference.
		this.height = this.getBody().getWorldCenter().sub(vector).length();
	}

	@Override
	public boolean isActive() {
		return this.finished;
	}

	/**
	 * Age counts from construction, moved forward by any shiftTime calls.
	 */
	public boolean isAgedPast(long ticks) {
		return (SystemClock.elapsedRealtime() - this.startTime) > ticks;
	}

	@Override
	public ArrayList getTouchingObjects(boolean extended) {

		ArrayList touching = new ArrayList();

		// Only contacts that are actually touching count; the contact list also holds pairs whose
		// bounding boxes merely overlap.
		for (ContactEdge ce = this.getBody().getContactList(); ce != null; ce = ce.next) {
			if (ce.contact.isTouching() && ce.other.getUserData() instanceof Stackable) {
				touching.add((Stackable) ce.other.getUserData());
			}
		}

		if (extended) {

			RectF bounds = this.getBounds();
			// A negative inset grows the bounds by 0.2 on every side, so nearby but non-touching
			// stackables are found too.
			bounds.inset(-0.2f, -0.2f);

			AABB aabb = new AABB(new Vec2(bounds.left, bounds.top), new Vec2(bounds.right, bounds.bottom));

			ArrayList xExtra = new ArrayList();

			this.getBody().getWorld().queryAABB(new FixtureCollector(xExtra), aabb);

			for (int i = 0; i < xExtra.size(); i++) {
				// contains avoids duplicates from the contact pass, although the query list itself
				// may repeat a body with several fixtures.
				if (!touching.contains(xExtra.get(i))) {
					Log.d("SuperBlock", "Adding a Traceable by EXTENDED SEARCH ");
					touching.add((Stackable) xExtra.get(i));
				}
			}
		}

		return touching;
	}

	@Override
	public void update() {
		this.finished = true;
	}

	/**
	 * Adding delta to startTime lowers the age that isAgedPast computes by the same amount.
	 */
	public void shiftTime(long delta) {
		this.startTime += delta;
	}

	@Override
	public void setBaseValue(float y) {
		this.minY = y;
	}

	@Override
	public boolean isKinematic() {
		return true;
	}

	@Override
	public float getBaseValue() {
		return this.minY;
	}

	@Override
	public float getTotalValue() {
		// Before either setter is called, both values default to 10, so this returns 20.
		return this.minY + this.height;
	}

	@Override
	public Stackable getParent() {
		return this.owner;
	}

	public boolean isTriggered() {
		return triggered;
	}

	public void trigger() {
		this.triggered = true;
	}

	public void destroy() {
		destroyed = true;
	}
}
