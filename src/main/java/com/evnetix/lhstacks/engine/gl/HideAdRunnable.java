package com.evnetix.lhstacks.engine.gl;

/**
 * Runnable that hides the banner when the level is replayed; it must run on the UI thread.
 */
class HideAdRunnable implements Runnable {
    final GameLoopThread loop;

    HideAdRunnable(GameLoopThread loop) {
        this.loop = loop;
    }

    @Override
    public void run() {
        // No banner to hide until AdSetupRunnable has run. Visibility 4 is INVISIBLE.
        if (this.loop.adView != null) {
            this.loop.adView.setVisibility(4);
        }
    }
}
