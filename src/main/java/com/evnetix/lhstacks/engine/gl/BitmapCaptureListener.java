package com.evnetix.lhstacks.engine.gl;

import android.graphics.Bitmap;

import com.evnetix.lhstacks.engine.BitmapConsumer;

/**
 * Hands the frame the renderer captured to the game loop, which waits for it in saveScreenshot.
 */
class BitmapCaptureListener extends BitmapConsumer {
    final GameLoopThread loop;

    BitmapCaptureListener(GameLoopThread loop) {
        this.loop = loop;
    }

    /**
     * Runs on the renderer's thread, once the captured frame has been drawn.
     */
    @Override
    public void accept(Bitmap bitmap) {
        // snapshot is volatile: the loop's busy-wait reads it without a lock.
        loop.snapshot = bitmap;
    }
}
