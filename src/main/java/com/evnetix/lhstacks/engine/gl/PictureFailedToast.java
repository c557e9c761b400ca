package com.evnetix.lhstacks.engine.gl;

import android.widget.Toast;

/**
 * Runnable that tells the player no screenshot could be taken; it must run on the UI thread.
 */
class PictureFailedToast implements Runnable {
    final GameLoopThread loop;

    PictureFailedToast(GameLoopThread loop) {
        this.loop = loop;
    }

    @Override
    public void run() {
        // Toast.makeText throws on a thread without a Looper, hence a Runnable for the UI thread.
        Toast.makeText(this.loop.context, "Sorry - couldn't take the screenshot.", Toast.LENGTH_SHORT).show();
    }
}
