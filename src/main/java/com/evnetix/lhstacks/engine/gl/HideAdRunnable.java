package com.evnetix.lhstacks.engine.gl;

/**
 * Runnable that hides the banner when the level is replayed, as HideBannerRunnable does on pause;
 * it must run on the UI thread.
 */
class HideAdRunnable extends HideBannerRunnable {

    /**
     * Adds nothing of its own: run() is HideBannerRunnable's.
     */
    HideAdRunnable(GameLoopThread loop) {
        super(loop);
    }
}
