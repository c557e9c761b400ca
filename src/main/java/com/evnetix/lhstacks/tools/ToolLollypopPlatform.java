/*
 * Tool that places a dynamic platform together with a small static anchor body, snapping its
 * height to a 1.5 m grid. The grid is measured from the first stone column in the world or, if
 * there is none, from the first fan or segmented platform. place builds the body with three
 * fixtures and wraps it in a FanPlatform. beforeStep clears the platform's vertical velocity
 * whenever the tool is not finished, so the platform keeps only its horizontal motion.
 */
package com.evnetix.lhstacks.tools;

import android.content.Context;

import com.evnetix.lhstacks.R;
import com.evnetix.lhstacks.blocks.FanPlatform;
import com.evnetix.lhstacks.blocks.SegmentedPlatform;
import com.evnetix.lhstacks.blocks.SpriteBody;
import com.evnetix.lhstacks.blocks.StoneColumn;
import com.evnetix.lhstacks.objects.stack.SuperBlock;
import com.evnetix.lhstacks.engine.Flags;
import com.evnetix.lhstacks.engine.Persistence;
import com.evnetix.lhstacks.engine.ScreenMetrics;
import com.evnetix.lhstacks.engine.SentinelValues;
import com.evnetix.lhstacks.engine.gl.GameScene;
import com.evnetix.lhstacks.engine.music.SoundEffects;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;

public class ToolLollypopPlatform extends Tool {
    /**
     * Snapped platform height in metres, which equals the body's y coordinate after placement.
     */
    float platformY = 0.0f;
    float tolerance = 0.1f;
    /**
     * Set only by a successful place; beforeStep uses it without a null check, so it needs place
     * to have succeeded first.
     */
    FanPlatform platform = null;

    @Override
    public void beforeStep(Context context, GameScene gameScene) {
        // Keeps the current x velocity and sets y to zero.
        if (!isFinished()) {
            this.platform.getBody().setLinearVelocity(new Vec2(this.platform.getBody().getLinearVelocity().x, 0.0f));
        }
    }

    @Override
    public void update(Context context, GameScene gameScene) {
    }

    @Override
    public boolean place(Context context, GameScene gameScene, float x, float y, float rotation) {
        if (super.place(context, gameScene, x, y, rotation)) {
            World world = gameScene.timeline.getWorld();
            // The first pass takes the first StoneColumn in the world's body list as the anchor,
            // so the list order decides which one is used when there are several.
            Body bodyList = world.getBodyList();
            // -1010 means no anchor body was found
            float anchorY = -1010.0f;
            while (bodyList != null) {
                if (bodyList.getUserData() != null) {
                    if (bodyList.getUserData() instanceof StoneColumn) {
                        anchorY = bodyList.getPosition().y;
                        break;
                    }
                    bodyList = bodyList.getNext();
                } else {
                    bodyList = bodyList.getNext();
                }
            }
            // The second pass runs only when no column was found, and uses the first FanPlatform
            // or SegmentedPlatform instead.
            if (anchorY == -1010.0f) {
                bodyList = world.getBodyList();
                while (bodyList != null) {
                    if (bodyList.getUserData() != null) {
                        if ((bodyList.getUserData() instanceof FanPlatform) || (bodyList.getUserData() instanceof SegmentedPlatform)) {
                            // 0.15 × 1.5 = 0.225 m, the same offset that is subtracted from the
                            // tap height below.
                            anchorY = bodyList.getPosition().y - (0.15f * 1.5f);
                            break;
                        }
                        bodyList = bodyList.getNext();
                    } else {
                        bodyList = bodyList.getNext();
                    }
                }
            }
            // The tap is converted to metres and lowered by 0.225 m; with no anchor this value is
            // used unsnapped.
            this.platformY = (y / ScreenMetrics.pixelsPerMeter) - (0.15f * 1.5f);
            if (anchorY != -1010.0f) {
                // Snap to the 1.5-unit grid relative to the anchor
                float signum = Math.signum(this.platformY - anchorY);
                // Example: an anchor at 0 and a tap at y=4.0 round to 3 steps of 1.5, giving 4.5 +
                // 0.225 = 4.725.
                this.platformY = Math.round(Math.abs(anchorY - this.platformY) / 1.5f) * signum * 1.5f + ((0.15f * 1.5f) + anchorY);
                // y is written back in pixels so that the body position below, y / pixelsPerMeter
                // − 0.225, comes out equal to platformY.
                y = (this.platformY + (0.15f * 1.5f)) * ScreenMetrics.pixelsPerMeter;
            }
            BodyDef bodyDef = new BodyDef();
            // Moving x back by 1.5 m, half the 3 m width, centres the platform horizontally on the
            // tap.
            bodyDef.position.set(new Vec2((x / ScreenMetrics.pixelsPerMeter) - (3.0f * 0.5f), (y / ScreenMetrics.pixelsPerMeter) - (0.15f * 1.5f)));
            bodyDef.type = BodyType.DYNAMIC;
            bodyDef.angle = 0.0f;
            Body body = world.createBody(bodyDef);
            FixtureDef fixtureDef = new FixtureDef();
            PolygonShape polygonShape = new PolygonShape();
            // The 3 by 1.5 m body box runs from the origin to (3, 1.5); maskBits 0 keeps it from
            // colliding with anything.
            polygonShape.setAsBox(3.0f / 2.0f, 1.5f / 2.0f, new Vec2(3.0f / 2.0f, 1.5f / 2.0f), 0.0f);
            fixtureDef.shape = polygonShape;
            fixtureDef.userData = 3;
            fixtureDef.filter.maskBits = 0;
            body.createFixture(fixtureDef);
            polygonShape = new PolygonShape();
            // A solid strip the full 3 m wide and 0.45 m high, centred 0.1875 m below the origin
            // line, in Flags.platformCategory and colliding with every category.
            polygonShape.setAsBox(3.0f / 2.0f, (1.5f / 2.0f) * 0.3f, new Vec2(3.0f / 2.0f, (1.5f / 2.0f) * 0.25f), 0.0f);
            fixtureDef.shape = polygonShape;
            fixtureDef.userData = -1;
            fixtureDef.filter.categoryBits = Flags.platformCategory;
            fixtureDef.filter.maskBits = 65535;
            body.createFixture(fixtureDef);
            // The same strip widened to 6 m, reaching 1.5 m past each side; it keeps the previous
            // filter and is tagged with SentinelValues.SKIP.
            polygonShape.setAsBox(2.0f * (3.0f / 2.0f), (1.5f / 2.0f) * 0.3f, new Vec2(3.0f / 2.0f, (1.5f / 2.0f) * 0.25f), 0.0f);
            fixtureDef.shape = polygonShape;
            fixtureDef.userData = SentinelValues.SKIP;
            body.createFixture(fixtureDef);
            // The static anchor sits at the platform's left-edge x and at the tap's y minus 0.75
            // m.
            Body anchorBody = SuperBlock.createBody(world, 0.2f, 0.2f, 0.2f, (x / ScreenMetrics.pixelsPerMeter) - (3.0f * 0.5f), (y / ScreenMetrics.pixelsPerMeter) - (1.5f * 0.5f), 0.03f, 0.03f, 0.0f, BodyType.STATIC, 0);
            this.platform = new FanPlatform(context, body, anchorBody);
            body.setUserData(this.platform);
            anchorBody.setUserData(new SpriteBody(context, anchorBody, new LollypopListener()));
            // The placement sound plays only when Persistence flag 4 is set.
            if (Persistence.getBoolean(4)) {
                SoundEffects.playSound(context, 8);
            }
            return true;
        }
        return false;
    }

    @Override
    public int getIconId() {
        return R.drawable.numbers_in_progress_xml;
    }

    @Override
    public int getToolId() {
        return 23;
    }

    @Override
    public boolean needsUpdate() {
        return false;
    }
}
