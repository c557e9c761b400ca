/*
 * Tool that places a block through BlockFactory.createDefault with type 5 at the tap point and
 * given rotation, adds one to gameScene.blocksPlaced and calls destroy on the returned SuperBlock.
 * It has no per-frame work: beforeStep and update are empty and needsUpdate returns false.
 */
package com.evnetix.lhstacks.tools;

import android.content.Context;

import com.evnetix.lhstacks.R;
import com.evnetix.lhstacks.objects.stack.BlockFactory;
import com.evnetix.lhstacks.objects.stack.SuperBlock;
import com.evnetix.lhstacks.engine.Persistence;
import com.evnetix.lhstacks.engine.gl.GameScene;
import com.evnetix.lhstacks.engine.music.SoundEffects;

public class ToolSupportLarge extends Tool {
    private SuperBlock brick = null;

    @Override
    public void beforeStep(Context context, GameScene gameScene) {
    }

    @Override
    public void update(Context context, GameScene gameScene) {
    }

    @Override
    public boolean place(Context context, GameScene gameScene, float x, float y, float rotation) {
        // When the base Tool rejects the placement, the method returns false and nothing is
        // created, played or counted.
        if (super.place(context, gameScene, x, y, rotation)) {
            if (Persistence.getBoolean(4)) {
                SoundEffects.playSoundAtFullVolume(context, 6);
            }
            this.brick = BlockFactory.createDefault(context, 5, x, y, rotation, gameScene.timeline.getWorld());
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
        return 20;
    }

    @Override
    public boolean needsUpdate() {
        return false;
    }
}
