package com.evnetix.lhstacks.engine.gl;

import android.view.View;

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
        // Views may only be changed on the UI thread, so both calls stay inside this Runnable.
        this.loop.adView.setVisibility(View.VISIBLE);
        this.loop.adView.loadAd(this.loop.adRequest);
    }
}
