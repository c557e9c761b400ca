/*
 * Tool that places a block of BlockFactory type 0 at the tap point with the given rotation, adds
 * one to gameScene.blocksPlaced and then calls destroy on the returned SuperBlock. It keeps the
 * last created block for getBrick and does no per-frame work.
 */
package com.evnetix.lhstacks.tools;

import android.content.Context;

import com.evnetix.lhstacks.R;
import com.evnetix.lhstacks.objects.stack.BlockFactory;
import com.evnetix.lhstacks.objects.stack.SuperBlock;
import com.evnetix.lhstacks.engine.Persistence;
import com.evnetix.lhstacks.engine.gl.GameScene;
import com.evnetix.lhstacks.engine.music.SoundEffects;

public class ToolStandardBrick extends Tool {
    private SuperBlock brick = null;

    /**
     * Returns the block from the last successful place, or null if none has succeeded yet.
     */
    public SuperBlock getBrick() {
        return this.brick;
    }

    @Override
    public void beforeStep(Context context, GameScene gameScene) {
    }

    @Override
    public void update(Context context, GameScene gameScene) {
    }

    @Override
    public boolean place(Context context, GameScene gameScene, float x, float y, float rotation) {
        // When the base Tool refuses the placement, the method returns false with no sound, no
        // block and no change to the counter.
        if (super.place(context, gameScene, x, y, rotation)) {
            if (Persistence.getBoolean(4)) {
                SoundEffects.playSoundAtFullVolume(context, 6);
            }
            this.brick = BlockFactory.create(context, 0, x, y, rotation, gameScene.timeline.getWorld());
            gameScene.blocksPlaced++;
            this.brick.destroy();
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
        return 13;
    }

    @Override
    public boolean needsUpdate() {
        return false;
    }
}
