package com.evnetix.lhstacks.tools;

import com.evnetix.lhstacks.engine.SyncLock;
import com.evnetix.lhstacks.engine.gl.GameScene;

/**
 * Runs a while after a blast: the characters the blast shook go back to the state they had.
 */
class BombCleanupTask implements Runnable {
    private final GameScene scene;

    BombCleanupTask(GameScene scene) {
        this.scene = scene;
    }

    @Override
    public void run() {
        // Holds SyncLock.lock so the refresh cannot overlap other code that holds it while
        // changing the scene.
        synchronized (SyncLock.lock) {
            this.scene.refreshLayers();
        }
    }
}
