package com.evnetix.lhstacks.tools;

import android.content.Context;

import com.evnetix.lhstacks.engine.Persistence;
import com.evnetix.lhstacks.engine.ScreenMetrics;
import com.evnetix.lhstacks.engine.gl.GameScene;
import com.evnetix.lhstacks.engine.music.SoundEffects;
import com.evnetix.lhstacks.stage.StageEvent;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.Fixture;

/**
 * Base of the tools a tap places. The game loop handles a tool as a stage event: a tap places it,
 * and a tool that needs updates is then called before each physics step and once a frame until
 * it finishes.
 */
public abstract class Tool extends StageEvent {

    /**
     * Allows a placement only at a point (in pixels) that lies inside no body; a refused one plays
     * the invalid placement sound. Subclasses build their object when this returns true.
     */
    public boolean place(Context context, GameScene gameScene, float x, float y, float rotation) {
        // Taps arrive in pixels and the world is in meters: 300 px at 30 px per meter is 10 m.
        Vec2 point = new Vec2(x / ScreenMetrics.pixelsPerMeter, y / ScreenMetrics.pixelsPerMeter);
        // Every fixture of every body is tested, sensors included; the cost grows with the number
        // of fixtures.
        for (Body body = gameScene.timeline.getWorld().getBodyList(); body != null; body = body.getNext()) {
            for (Fixture fixture = body.getFixtureList(); fixture != null; fixture = fixture.getNext()) {
                if (fixture.testPoint(point)) {
                    // Setting 4 silences the sound only; the placement is refused either way.
                    if (Persistence.getBoolean(4)) {
                        SoundEffects.playSoundAtFullVolume(context, 4);
                    }
                    return false;
                }
            }
        }
        return true;
    }

    public abstract void beforeStep(Context context, GameScene gameScene);

    public abstract void update(Context context, GameScene gameScene);

    public abstract int getIconId();

    public abstract int getToolId();

    public abstract boolean needsUpdate();

    public boolean isFinished() {
        return isDone();
    }

    public void finish() {
        markDone();
    }

    @Override
    public boolean tryTouch(Context context, GameScene gameScene, float worldEventX, float worldEventY, float touchRadius) {
        return place(context, gameScene, worldEventX, worldEventY, touchRadius);
    }

    @Override
    public boolean isActive() {
        return needsUpdate();
    }

    @Override
    public int getAtlasResource() {
        return getIconId();
    }

    @Override
    public int getAtlasIndex() {
        return getToolId();
    }

    @Override
    public void react(Context context, GameScene gameScene) {
        // react runs before each physics step and step once a frame, as the class comment says.
        beforeStep(context, gameScene);
    }

    @Override
    public void step(Context context, GameScene gameScene) {
        update(context, gameScene);
    }
}
