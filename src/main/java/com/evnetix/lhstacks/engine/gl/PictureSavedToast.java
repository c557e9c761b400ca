package com.evnetix.lhstacks.engine.gl;

import android.widget.Toast;

/**
 * Runnable that tells the player the screenshot was saved; it must run on the UI thread.
 */
class PictureSavedToast implements Runnable {
    final GameLoopThread loop;

    PictureSavedToast(GameLoopThread loop) {
        this.loop = loop;
    }

    @Override
    public void run() {
        // Same rule as the failure toast: makeText needs a Looper thread, so post this there.
        Toast.makeText(this.loop.context, "Screenshot saved to Pictures.", Toast.LENGTH_SHORT).show();
    }
}
