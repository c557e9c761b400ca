package com.evnetix.lhstacks.engine.gl;

import android.view.View;

/**
 * Runnable that hides the banner when the level is paused; it must run on the UI thread.
 */
class HideBannerRunnable implements Runnable {
    final GameLoopThread loop;

    HideBannerRunnable(GameLoopThread loop) {
        this.loop = loop;
    }

    @Override
    public void run() {
        // No banner to hide until AdSetupRunnable has run.
        if (this.loop.adView != null) {
            // INVISIBLE keeps the banner's space in the layout, so the views around it do not
            // move.
            this.loop.adView.setVisibility(View.INVISIBLE);
        }
    }
}
