package com.evnetix.lhstacks.engine.gl;

/**
 * Runnable that shows the banner on the results and asks it for an ad; it must run on the UI
 * thread.
 */
class ShowBannerRunnable implements Runnable {
    final GameLoopThread loop;

    ShowBannerRunnable(GameLoopThread loop) {
        this.loop = loop;
    }

    @Override
    public void run() {
        // Visibility 0 is VISIBLE.
        this.loop.adView.setVisibility(0);
        this.loop.adView.loadAd(this.loop.adRequest);
    }
}
