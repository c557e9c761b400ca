package com.evnetix.lhstacks.engine;

import android.graphics.RectF;

import com.evnetix.lhstacks.engine.gl.GameScene;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

import org.jbox2d.collision.WorldManifold;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.World;
import org.jbox2d.dynamics.contacts.ContactEdge;

// Houses the physical accommodation for the game state, including rules and object interactions.
public class PhysicsManager
{
    /**
     * The world and its stepping are guarded by SyncLock.lock.
     */
    private World world;
    final private float frameRate;
    private float timeStep;
    private StateListener listener;

    // Bodies already placed in a chain; these are skipped when arranging further chains.
    private static Vector pinnedBodies = new Vector();


    // Initialises physics manager.
    public PhysicsManager()
    {
        frameRate = 30.0f;
        // Fixed 1/30 s step regardless of actual frame timing.
        timeStep = 1.0f / frameRate;
        listener = null;

        // Ensure safe thread (won't modify world while it is in one of these setup operations).
        synchronized(SyncLock.lock)
        {
            // Create world object with downwards gravity.
            Vec2 gravity = new Vec2(0.0f, 9.8f);
            // Positive y gravity: in this world y grows downward.
            world = new World(gravity, false);
        }
    }


    // Returns reference to Box2D world object.
    public World getWorld()
    {
        return world;
    }


    // Starting at activeIterator, walks upwards through all touching bodies, setting each one's parent, impact point and base value,
    // and returns the last body reached. Active or null iterators are returned unchanged.
    public static PhysicsBody arrangeChain(GameScene gameScene, PhysicsBody activeIterator, boolean debugDraw)
    {
        // The chain is built only from an inactive starting body. Passing an active or null body
        // returns it unchanged.
        if(activeIterator != null && !activeIterator.isActive())
        {
            // Local vars:
            ArrayList overlaps;

            // Score-dependent impact point for all blocks
            Vec2 impactPointBox2d = new Vec2(5.0f, (float)-gameScene.score);
            Vector higherUnprocessed = new Vector(); // Kinematic objects touching the chain which are still to be processed.
            activeIterator.setBaseValue(0);
            activeIterator.setImpactPoint(impactPointBox2d);

            // Pin down base of the chain.
            if(!pinnedBodies.contains(activeIterator))
            {
                pinnedBodies.add(activeIterator);
            }
            if(!gameScene.ground.isActive())
            {
                // pinnedBodies is a static Vector that is never cleared here, so pins persist
                // across calls and scenes. The ground can be added more than once.
                pinnedBodies.add(gameScene.ground);
            }

            while(true)
            {
                overlaps = activeIterator.getTouchingObjects(true);
                if(overlaps != null && !overlaps.isEmpty())
                {
                    // Try to add all of the objects that touch our activeIterator, ignoring those already pending or pinned.
                    for(int i = 0; i < overlaps.size(); ++i)
                    {
                        PhysicsBody item = (PhysicsBody)overlaps.get(i);
                        if(!higherUnprocessed.contains(item) && !isPinned(item))
                        {
                            // Kinematic objects are queued so that the chain continues from them later.
                            if(item.isKinematic())
                            {
                                higherUnprocessed.add(item);
                                item.setParent(activeIterator);// Set parent to accomplish recursion, and
                                item.setImpactPoint(impactPointBox2d);
                                // Each step up the chain adds 10 to the base value: the start is
                                // 0, touching bodies 10, the next 20, and so on.
                                item.setBaseValue(activeIterator.getBaseValue() + 10);
                            }
                            else
                            {
                                // Other objects are pinned straight away.
                                if(!pinnedBodies.contains(item))
                                {
                                    pinnedBodies.add(item);
                                }

                                item.setParent(activeIterator);// Set parent to accomplish recursion, and
                                item.setImpactPoint(impactPointBox2d);
                                item.setBaseValue(activeIterator.getBaseValue() + 10);
                            }
                        }
                    }
                }

                // If we have nothing further to evaluate, return the most recent node.
                if(higherUnprocessed.isEmpty())
                {
                    return activeIterator;
                }

                // Grab the pending object with the lowest total value, and set it as the iterator.
                int h_index = 0;
                // Lowest total value is expanded first, similar to Dijkstra ordering, so the
                // returned body is the last one popped, not necessarily the highest.
                float value = ((PhysicsBody)higherUnprocessed.get(h_index)).getTotalValue();
                for(int i = 1; i < higherUnprocessed.size(); ++i)
                {
                    Stackable item = (Stackable)higherUnprocessed.get(i);
                    if(item.getTotalValue() < value)
                    {
                        value = item.getTotalValue();
                        h_index = i;
                    }
                }

                activeIterator = (PhysicsBody)higherUnprocessed.remove(h_index);
                // Pinning on pop means each kinematic body is expanded at most once, which lets
                // the loop terminate.
                pinnedBodies.add(activeIterator); // Ignore nodes pinned from now on.

                // Darken traced nodes if requested.
                if(debugDraw)
                    activeIterator.getRenderer().setColor(0.2f, 0.2f, 0.2f);
            }
        }

        return activeIterator;
    }


    // Returns true if the given body has been pinned.
    public static boolean isPinned(PhysicsBody item)
    {
        return pinnedBodies.contains(item);
    }


    // Move forwards in time by 1 frame.
    public void step(GameScene gameScene)
    {
        // Threaded access:
        synchronized(SyncLock.lock)
        {
            // Notify listener if it is not null.
            if(listener != null)
                listener.onStateChanged(this);

            // Step and clear forces.
            world.step(timeStep, 8, 4);
            world.clearForces();
        }
    }


    //---------------------
    // Returns world body list.
    public Body getBodyList()
    {
        synchronized(SyncLock.lock)
        {
            return world.getBodyList();
        }
    }

    // Set listener, notified on every step.
    public void setListener(StateListener listener)
    {
        this.listener = listener;
    }


    // Builds a path from input through its parents up to destObj, then returns it reversed.
    // For each parent, the coordinate used is the contact point with it, or else the center of the overlapping region.
    public ArrayList buildPath(Stackable destObj, Stackable input)
    {
        // Each body's parent chain must reach destObj. If a parent is null before destObj,
        // parent.getBody() throws a NullPointerException once the body has any contact.
        ArrayList vPath = new ArrayList();
        PhysicsBody pElement = (PhysicsBody)destObj;
        PhysicsBody vElement = (PhysicsBody)input;

        // Start from the center of the input object.
        Vec2 last = new Vec2(PhysicsBody.scaleRect(vElement.computeBounds(false), ScreenMetrics.worldScale).centerX(), PhysicsBody.scaleRect(vElement.computeBounds(false), ScreenMetrics.worldScale).centerY());
        // For all but "destObj" in the vertical path:
        while(vElement != pElement)
        {
            Vec2 next = null;

            PhysicsBody parent = (PhysicsBody)vElement.getParent();//Stackable.

            // Determine the actual contact point between vElement and its parent.
            ContactEdge c = vElement.getBody().getContactList();
            while(c != null)
            {
                if(c.contact.isTouching() && c.other == parent.getBody())
                {
                    WorldManifold wm = new WorldManifold();
                    c.contact.getWorldManifold(wm);

                    int ptsUsed = wm.points.length;

                    // Found a single contact point.
                    if(ptsUsed == 1)
                    {
                        next = wm.points[0].mul(ScreenMetrics.worldScale);
                    }
                    else if(ptsUsed > 1)
                    {
                        // A zero second point is treated as unused, so only the first point is
                        // taken. A real contact at the origin is misread the same way.
                        if(wm.points[1].x == 0f && wm.points[1].y == 0f)
                            next = wm.points[0].mul(ScreenMetrics.worldScale);
                        else // Got multiple contact points... use centroid (center of polygon).
                            next = EngineUtils.centroid(wm.points).mul(ScreenMetrics.worldScale);
                    }

                    // Got match, so stop searching for this parent.
                    break;
                }
                c = c.next;
            }

            // No contact point was found.
            if(next == null)
            {
                // Grow both bounds until they overlap (up to a limit), then use the center of the overlap.
                if(parent != null)
                {
                    RectF tmp1 = PhysicsBody.scaleRect(vElement.computeBounds(false), ScreenMetrics.worldScale);
                    RectF tmp2 = PhysicsBody.scaleRect(parent.computeBounds(false), ScreenMetrics.worldScale);
                    int pixels = 0;
                    // Bounds grow by 1 px per side per step, for at most maxInsetSteps+1 steps,
                    // and then fall back to the body's center.
                    while(!RectF.intersects(tmp1, tmp2))
                    {
                        tmp1.inset(-1, -1);
                        tmp2.inset(-1, -1);
                        ++pixels;
                        if(pixels > ScreenMetrics.maxInsetSteps)
                        {
                            break;
                        }
                    }
                    // If they did intersect, use the center of the overlap.
                    if(RectF.intersects(tmp1, tmp2))
                    {
                        tmp1.intersect(tmp2);
                        next = new Vec2(tmp1.centerX(), tmp1.centerY());// Use final overlap between the two as a path-connector.
                    }
                    else
                        next = new Vec2(PhysicsBody.scaleRect(vElement.computeBounds(false), ScreenMetrics.worldScale).centerX(), PhysicsBody.scaleRect(vElement.computeBounds(false), ScreenMetrics.worldScale).centerY());
                }
                else
                    next = new Vec2(PhysicsBody.scaleRect(vElement.computeBounds(false), ScreenMetrics.worldScale).centerX(), PhysicsBody.scaleRect(vElement.computeBounds(false), ScreenMetrics.worldScale).centerY());
            }

            // The segment from last to next is raycast and appended. Segments are added bottom-up,
            // so the reverse below puts destObj's end first.
            vPath.addAll(vElement.raycast(last, next, Settings.scaleFactor));
            // Move on to the parent.
            vElement = (PhysicsBody)vElement.getParent();
            // Use contact point as new baseline to check contacts against.
            last = next;
        }

        // Reverse path so that it is head-first, as required.
        Collections.reverse(vPath);

        // Return valid path.
        return vPath;
    }
}
