package com.evnetix.lhstacks.engine.gl;

import android.app.Activity;

import com.evnetix.lhstacks.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Runnable that finds the level's banner view and prepares its ad request; it must run on the UI
 * thread.
 */
class AdSetupRunnable implements Runnable {
    final GameLoopThread loop;

    AdSetupRunnable(GameLoopThread loop) {
        this.loop = loop;
    }

    @Override
    public void run() {
        // Casts the loop's context to Activity, so the loop must be built with an Activity as its
        // context.
        this.loop.adView = (AdView) ((Activity) this.loop.context).findViewById(R.id.ad);
        this.loop.adRequest = new AdRequest.Builder().build();
    }
}
