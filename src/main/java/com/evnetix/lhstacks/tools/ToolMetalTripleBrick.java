/*
 * Tool that places a block of BlockFactory type 6 at the tap point with the given rotation, adds
 * one to gameScene.blocksPlaced and then calls destroy on the returned SuperBlock. Nothing happens
 * per frame: beforeStep and update are empty and needsUpdate returns false.
 */
package com.evnetix.lhstacks.tools;

import android.content.Context;

import com.evnetix.lhstacks.R;
import com.evnetix.lhstacks.objects.stack.BlockFactory;
import com.evnetix.lhstacks.objects.stack.SuperBlock;
import com.evnetix.lhstacks.engine.Persistence;
import com.evnetix.lhstacks.engine.gl.GameScene;
import com.evnetix.lhstacks.engine.music.SoundEffects;

public class ToolMetalTripleBrick extends Tool {
    private SuperBlock brick = null;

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
            this.brick = BlockFactory.create(context, 6, x, y, rotation, gameScene.timeline.getWorld());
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
        return 12;
    }

    @Override
    public boolean needsUpdate() {
        return false;
    }
}
