/*
 * Tool that drops a dynamic square bomb body at the tap point and blows it up once its fuse runs
 * out or its sprite reports being triggered. place creates the body and its FlameSprite and starts
 * the fuse clock; update, on each call, shrinks the sprite's fill with the remaining fuse, then
 * calls explode and finish. explode removes the bomb, adds fire and fade effect layers, and
 * queries the physics world for everything inside an enlarged blast rectangle. Bricks and ordinary
 * bodies in it are destroyed, NullSprite bodies are torn from their joints, and platforms are
 * destroyed, trimmed or split, with particle or shatter effects queued on
 * gameScene.pendingUpdates.
 */
package com.evnetix.lhstacks.tools;

import android.content.Context;
import android.graphics.RectF;
import android.os.SystemClock;

import com.evnetix.lhstacks.R;
import com.evnetix.lhstacks.behavior.BehaviorFactory;
import com.evnetix.lhstacks.blocks.BodyFactory;
import com.evnetix.lhstacks.blocks.FlameSprite;
import com.evnetix.lhstacks.blocks.NullSprite;
import com.evnetix.lhstacks.engine.PhysicsBody;
import com.evnetix.lhstacks.blocks.SegmentedPlatform;
import com.evnetix.lhstacks.blocks.StaticBlock;
import com.evnetix.lhstacks.objects.stack.SuperBlock;
import com.evnetix.lhstacks.engine.Dimensions;
import com.evnetix.lhstacks.engine.EngineUtils;
import com.evnetix.lhstacks.engine.Persistence;
import com.evnetix.lhstacks.engine.ResourcePool;
import com.evnetix.lhstacks.engine.ScreenMetrics;
import com.evnetix.lhstacks.engine.gl.GameScene;
import com.evnetix.lhstacks.engine.gl.layer.AnimatedLayer;
import com.evnetix.lhstacks.engine.gl.layer.FadeLayer;
import com.evnetix.lhstacks.engine.music.SoundEffects;

import java.util.ArrayList;

import org.jbox2d.collision.AABB;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.joints.JointEdge;

public class ToolBomb extends Tool {
    /**
     * Fuse length in milliseconds, compared with SystemClock.elapsedRealtime. With the default
     * 3000, the fill set in update is 0.75 after 750 ms and reaches 0 when the fuse ends.
     */
    private long fuseDuration = 3000;
    /**
     * Set by place; the time elapsed since then drives both the fill and the fuse check.
     */
    private long startTime = 0;
    /**
     * Stays null until place succeeds; an update while it is still null finishes the tool without
     * exploding.
     */
    private FlameSprite bomb = null;

    public ToolBomb() {
    }

    /**
     * A fuse of zero or less makes the first update after placement explode, since the elapsed
     * time is never negative.
     */
    public ToolBomb(long fuseDuration) {
        this.fuseDuration = fuseDuration;
    }

    @Override
    public void beforeStep(Context context, GameScene gameScene) {
    }

    @Override
    public void update(Context context, GameScene gameScene) {
        // A finished tool does nothing here, so update calls explode at most once per tool.
        if (!isFinished()) {
            if (this.bomb == null) {
                finish();
            } else if (this.bomb.isTriggered() || SystemClock.elapsedRealtime() - this.startTime >= this.fuseDuration) {
                // explode runs before finish while this.bomb still refers to the placed sprite.
                explode(context, gameScene);
                finish();
            } else {
                // Remaining share of the fuse time
                this.bomb.setFill(1.0f - ((float) (SystemClock.elapsedRealtime() - this.startTime)) / ((float) this.fuseDuration));
            }
        }
    }

    /**
     * Does nothing when no bomb was placed or when the bomb's isActive() returns true.
     */
    public void explode(Context context, GameScene gameScene) {
        if (this.bomb != null && !this.bomb.isActive()) {
            RectF blast = new RectF(this.bomb.getScaledBounds(ScreenMetrics.pixelsPerMeter));
            // Negative insets grow the rectangle by 20% of its size on every side; a bomb 60 px
            // wide and 60 px high gives a blast 84 by 84 px.
            blast.inset(-(0.2f * blast.width()), -(0.2f * blast.height()));
            // The bomb body is destroyed before the world query below, so the query cannot return
            // the bomb itself.
            gameScene.timeline.getWorld().destroyBody(this.bomb.getBody());
            this.bomb.update();
            ResourcePool.logStats();
            // Two fire animations are drawn over a copy of the blast rectangle scaled to 60%.
            for (int i = 0; i < 2; i++) {
                gameScene.effectLayers.add(new AnimatedLayer(EngineUtils.scaleRect(blast, 0.6f, false), R.drawable.fire_line, context.getResources(), Dimensions.screenHeightRef, true, 1));
            }
            // Four fade layers are drawn over a copy scaled to 35%, each with a random duration
            // from 700 ms up to just under 3700 ms.
            for (int i = 0; i < 4; i++) {
                gameScene.effectLayers.add(new FadeLayer(EngineUtils.scaleRect(blast, 0.35f, false), Dimensions.screenHeightRef, context.getResources(), R.drawable.blocksandother_final_atlas_xml, 10, (long) ((Math.random() * 3000.0d) + 700.0d), true, 1));
            }
            ResourcePool.logStats();
            ResourcePool.logStats();
            gameScene.tickLayers(30001);
            // BombCleanupTask is posted on the scene's view to run 1300 ms later.
            gameScene.view.postDelayed(new BombCleanupTask(gameScene), 1300);
            // The looping sound started in place is stopped here under the same Persistence flag 4
            // check, before the explosion sound plays.
            if (Persistence.getBoolean(4)) {
                SoundEffects.stopSound(22);
                SoundEffects.playSoundVolume(context, 21, 0.7f);
            }
            // BlastQueryCallback sorts what it finds into these three lists. The query box is the
            // blast rectangle converted from pixels to metres by dividing by
            // ScreenMetrics.pixelsPerMeter, and the elements are cast below to SuperBlock,
            // PhysicsBody and SegmentedPlatform.
            ArrayList bricks = new ArrayList();
            ArrayList platforms = new ArrayList();
            ArrayList bodies = new ArrayList();
            // Collect everything inside the blast area, sorted by kind
            gameScene.timeline.getWorld().queryAABB(new BlastQueryCallback(bricks, platforms, bodies), new AABB(new Vec2(blast.left / ScreenMetrics.pixelsPerMeter, blast.top / ScreenMetrics.pixelsPerMeter), new Vec2(blast.right / ScreenMetrics.pixelsPerMeter, blast.bottom / ScreenMetrics.pixelsPerMeter)));
            SuperBlock superBlock;
            Vec2 position;
            // Every brick in the blast gets a burst of 5 particles queued at its centre, then its
            // body is removed. The centre is scaled by dividing x by 10 and y by
            // ScreenMetrics.heightMetres.
            for (int i = 0; i < bricks.size(); i++) {
                superBlock = (SuperBlock) bricks.get(i);
                position = new Vec2(superBlock.getBody().getWorldCenter().x / 10.0f, superBlock.getBody().getWorldCenter().y / ScreenMetrics.heightMetres);
                gameScene.pendingUpdates.add(BehaviorFactory.createParticleBurst(5, position, 0.6f, R.drawable.blocksandother_final_atlas_xml, 1, 1, 5000));
                gameScene.timeline.getWorld().destroyBody(superBlock.getBody());
                superBlock.update();
            }
            PhysicsBody physicsBody;
            // NullSprite bodies survive the blast and are only freed from their joints. Every
            // other body gets a particle burst and is destroyed.
            for (int i = 0; i < bodies.size(); i++) {
                physicsBody = (PhysicsBody) bodies.get(i);
                position = new Vec2(physicsBody.getBody().getWorldCenter().x / 10.0f, physicsBody.getBody().getWorldCenter().y / ScreenMetrics.heightMetres);
                if (physicsBody instanceof NullSprite) {
                    // The impulse is applied once for each joint, so a body with more joints gets
                    // more kicks. A destroyed joint leaves the body's list, so the list's head is
                    // the next one.
                    for (JointEdge jointEdge = physicsBody.getBody().getJointList(); jointEdge != null; jointEdge = physicsBody.getBody().getJointList()) {
                        physicsBody.getBody().getWorld().destroyJoint(jointEdge.joint);
                        physicsBody.getBody().applyLinearImpulse(new Vec2(((float) Math.random()) * 0.5f - 0.25f, ((float) Math.random()) * 0.5f - 0.25f), physicsBody.getBody().getWorldCenter());
                    }
                } else {
                    gameScene.pendingUpdates.add(BehaviorFactory.createParticleBurst(5, position, 0.6f, R.drawable.littlehappy_final_atlas1_xml, 50, 2, 5000));
                    gameScene.timeline.getWorld().destroyBody(physicsBody.getBody());
                    physicsBody.update();
                }
            }
            // Platforms are judged only by where their two ends lie along the blast's horizontal
            // centre line. If both ends are inside, the platform is destroyed; if one end is
            // inside, that end is cut off; if neither is inside but the blast lies within the
            // platform's span, the platform is split around the blast.
            for (int i = 0; i < platforms.size(); i++) {
                SegmentedPlatform segmentedPlatform = (SegmentedPlatform) platforms.get(i);
                // StaticBlock platforms are rebuilt with createSlipperyPlatform and all others
                // with createSegmentedPlatform, and each rebuilt piece keeps the original kind and
                // angle.
                boolean isStatic = segmentedPlatform instanceof StaticBlock;
                int kind = segmentedPlatform.getKind();
                position = new Vec2(segmentedPlatform.getBody().getPosition().x / 10.0f, segmentedPlatform.getBody().getPosition().y / ScreenMetrics.heightMetres);
                // Each end is converted from metres to pixels and truncated to int, then tested at
                // blast.centerY(), so the test checks only horizontal overlap.
                boolean containsLeft = blast.contains((int) (ScreenMetrics.pixelsPerMeter * segmentedPlatform.getBounds().left), blast.centerY());
                boolean containsRight = blast.contains((int) (ScreenMetrics.pixelsPerMeter * segmentedPlatform.getBounds().right), blast.centerY());
                // The whole platform goes and a shatter effect with 12 pieces is queued at its
                // position.
                if (containsLeft && containsRight) {
                    gameScene.timeline.getWorld().destroyBody(segmentedPlatform.getBody());
                    segmentedPlatform.update();
                    gameScene.pendingUpdates.add(BehaviorFactory.createShatterEffect(12, position, 0.6f, segmentedPlatform.getAtlasId(), segmentedPlatform.getFrameIndex(), 2, 5000, isStatic));
                } else if (containsRight ^ containsLeft) {
                    // Only one end is inside the blast: cut that end off
                    RectF platformRect = new RectF(SegmentedPlatform.scaleRect(segmentedPlatform.getBounds(), ScreenMetrics.pixelsPerMeter));
                    RectF overlap = new RectF(platformRect);
                    overlap.intersect(blast);
                    // Pixel width of the part of the platform covered by the blast, truncated to
                    // an int.
                    int width = (int) overlap.width();
                    // A piece is rebuilt only if what remains is at least 10% of
                    // ScreenMetrics.unitWidth. With a 200 px platform, a 150 px overlap and a
                    // unitWidth of 480, the 50 px remainder passes the 48 px limit; otherwise the
                    // whole platform is removed in the else branch.
                    if (platformRect.width() - width >= 0.1f * ScreenMetrics.unitWidth) {
                        gameScene.timeline.getWorld().destroyBody(segmentedPlatform.getBody());
                        segmentedPlatform.update();
                        // If the left end was blasted, the kept piece starts at left + width and
                        // the shatter is centred on the removed left part. Otherwise the kept
                        // piece starts at the platform's left edge and the shatter is centred on
                        // the removed right part.
                        if (containsLeft) {
                            gameScene.pendingUpdates.add(BehaviorFactory.createShatterEffect(25, new Vec2((platformRect.left + (width / 2.0f)) / ScreenMetrics.unitWidth, platformRect.centerY() / ScreenMetrics.unitHeight), 0.6f, segmentedPlatform.getAtlasId(), segmentedPlatform.getFrameIndex(), 2, 5000, isStatic));
                            if (isStatic) {
                                BodyFactory.createSlipperyPlatform(context, gameScene, (platformRect.left + width) / ScreenMetrics.unitWidth, platformRect.top / ScreenMetrics.unitHeight, (platformRect.width() - width) / ScreenMetrics.unitWidth, platformRect.height() / ScreenMetrics.unitHeight, segmentedPlatform.getBody().getAngle(), kind);
                            } else {
                                BodyFactory.createSegmentedPlatform(context, gameScene, (platformRect.left + width) / ScreenMetrics.unitWidth, platformRect.top / ScreenMetrics.unitHeight, (platformRect.width() - width) / ScreenMetrics.unitWidth, platformRect.height() / ScreenMetrics.unitHeight, segmentedPlatform.getBody().getAngle(), kind);
                            }
                        } else {
                            gameScene.pendingUpdates.add(BehaviorFactory.createShatterEffect(25, new Vec2((platformRect.right - (width / 2.0f)) / ScreenMetrics.unitWidth, platformRect.centerY() / ScreenMetrics.unitHeight), 0.6f, segmentedPlatform.getAtlasId(), segmentedPlatform.getFrameIndex(), 2, 5000, isStatic));
                            if (isStatic) {
                                BodyFactory.createSlipperyPlatform(context, gameScene, platformRect.left / ScreenMetrics.unitWidth, platformRect.top / ScreenMetrics.unitHeight, (platformRect.width() - width) / ScreenMetrics.unitWidth, platformRect.height() / ScreenMetrics.unitHeight, segmentedPlatform.getBody().getAngle(), kind);
                            } else {
                                BodyFactory.createSegmentedPlatform(context, gameScene, platformRect.left / ScreenMetrics.unitWidth, platformRect.top / ScreenMetrics.unitHeight, (platformRect.width() - width) / ScreenMetrics.unitWidth, platformRect.height() / ScreenMetrics.unitHeight, segmentedPlatform.getBody().getAngle(), kind);
                            }
                        }
                    } else {
                        gameScene.timeline.getWorld().destroyBody(segmentedPlatform.getBody());
                        segmentedPlatform.update();
                        gameScene.pendingUpdates.add(BehaviorFactory.createShatterEffect(25, position, 0.6f, segmentedPlatform.getAtlasId(), segmentedPlatform.getFrameIndex(), 2, 5000, isStatic));
                    }
                } else if (blast.left <= segmentedPlatform.getBounds().left * ScreenMetrics.pixelsPerMeter || blast.left >= segmentedPlatform.getBounds().right * ScreenMetrics.pixelsPerMeter) {
                    // Neither end is in the blast. If blast.left is at or left of the platform's
                    // left edge, or at or right of its right edge, the blast does not reach the
                    // platform and it is left untouched.
                    continue;
                } else {
                    // The blast lies within the platform: split it into the remaining outer parts
                    RectF platformRect = new RectF(SegmentedPlatform.scaleRect(segmentedPlatform.getBounds(), ScreenMetrics.pixelsPerMeter));
                    // The original platform is removed whole and one shatter effect is queued at
                    // the blast's horizontal centre.
                    gameScene.timeline.getWorld().destroyBody(segmentedPlatform.getBody());
                    segmentedPlatform.update();
                    gameScene.pendingUpdates.add(BehaviorFactory.createShatterEffect(25, new Vec2(blast.centerX() / ScreenMetrics.unitWidth, platformRect.centerY() / ScreenMetrics.unitHeight), 0.6f, segmentedPlatform.getAtlasId(), segmentedPlatform.getFrameIndex(), 2, 5000, isStatic));
                    // The left piece runs from the platform's left edge to blast.left and the
                    // right piece from blast.right to the platform's right edge. For a platform
                    // spanning 0 to 300 px and a blast from 100 to 160 px with a unitWidth of 480,
                    // both pieces (100 px and 140 px) reach the 48 px minimum and are rebuilt.
                    float leftRemainder = Math.abs(blast.left - platformRect.left);
                    float rightRemainder = Math.abs(platformRect.right - blast.right);
                    if (leftRemainder >= 0.1f * ScreenMetrics.unitWidth) {
                        if (isStatic) {
                            BodyFactory.createSlipperyPlatform(context, gameScene, platformRect.left / ScreenMetrics.unitWidth, platformRect.top / ScreenMetrics.unitHeight, leftRemainder / ScreenMetrics.unitWidth, platformRect.height() / ScreenMetrics.unitHeight, segmentedPlatform.getBody().getAngle(), kind);
                        } else {
                            BodyFactory.createSegmentedPlatform(context, gameScene, platformRect.left / ScreenMetrics.unitWidth, platformRect.top / ScreenMetrics.unitHeight, leftRemainder / ScreenMetrics.unitWidth, platformRect.height() / ScreenMetrics.unitHeight, segmentedPlatform.getBody().getAngle(), kind);
                        }
                    }
                    if (rightRemainder >= 0.1f * ScreenMetrics.unitWidth) {
                        if (isStatic) {
                            BodyFactory.createSlipperyPlatform(context, gameScene, blast.right / ScreenMetrics.unitWidth, platformRect.top / ScreenMetrics.unitHeight, rightRemainder / ScreenMetrics.unitWidth, platformRect.height() / ScreenMetrics.unitHeight, segmentedPlatform.getBody().getAngle(), kind);
                        } else {
                            BodyFactory.createSegmentedPlatform(context, gameScene, blast.right / ScreenMetrics.unitWidth, platformRect.top / ScreenMetrics.unitHeight, rightRemainder / ScreenMetrics.unitWidth, platformRect.height() / ScreenMetrics.unitHeight, segmentedPlatform.getBody().getAngle(), kind);
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getIconId() {
        return R.drawable.numbers_in_progress_xml;
    }

    @Override
    public int getToolId() {
        return 15;
    }

    /**
     * Returns true; the fuse logic lives in update.
     */
    @Override
    public boolean needsUpdate() {
        return true;
    }

    @Override
    public boolean place(Context context, GameScene gameScene, float x, float y, float rotation) {
        // When the base Tool rejects the placement, no body is made and the fuse is not started.
        if (!super.place(context, gameScene, x, y, rotation)) {
            return false;
        }
        this.startTime = SystemClock.elapsedRealtime();
        BodyDef bodyDef = new BodyDef();
        // The box spans 0 to 1.2 m from the body origin on both axes, so moving x back by 0.6 m
        // centres it horizontally on the tap.
        bodyDef.position.set(new Vec2((x / ScreenMetrics.pixelsPerMeter) - 0.59999996f, y / ScreenMetrics.pixelsPerMeter));
        bodyDef.type = BodyType.DYNAMIC;
        bodyDef.angle = 0.0f;
        bodyDef.linearDamping = 0.1f;
        bodyDef.angularDamping = 0.3f;
        Body body = gameScene.timeline.getWorld().createBody(bodyDef);
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.density = 0.6f;
        fixtureDef.friction = 0.5f;
        fixtureDef.restitution = 0.7f;
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(0.59999996f, 0.59999996f, new Vec2(0.59999996f, 0.59999996f), 0.0f);
        fixtureDef.shape = shape;
        fixtureDef.userData = 3;
        body.createFixture(fixtureDef);
        // The sprite is stored as the body's user data, so code that walks world bodies can get
        // from the body back to the bomb sprite.
        this.bomb = new FlameSprite(context, body);
        body.setUserData(this.bomb);
        // The loop is played at volume 0.3 and stopped in explode, both only when Persistence flag
        // 4 is set.
        if (Persistence.getBoolean(4)) {
            SoundEffects.playLoopingSound(context, 22, 0.3f);
        }
        return true;
    }
}
