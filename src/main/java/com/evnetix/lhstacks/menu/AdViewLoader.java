/*
 * Runnable that finds the menu's banner in the hosting Activity, requests an ad, makes the banner
 * visible and attaches an AdEventListener that hides it again if loading fails.
 */
package com.evnetix.lhstacks.menu;

import android.app.Activity;
import android.view.View;

import com.evnetix.lhstacks.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

class AdViewLoader implements Runnable {
    final RenderThreadMainMenu menu;

    AdViewLoader(RenderThreadMainMenu renderThreadMainMenu) {
        this.menu = renderThreadMainMenu;
    }

    @Override
    public void run() {
        // The cast requires the menu view's context to be an Activity that holds the R.id.ad view.
        this.menu.adView = (AdView) ((Activity) this.menu.view.getContext()).findViewById(R.id.ad);
        this.menu.adView.loadAd(new AdRequest.Builder().build());
        this.menu.adView.setVisibility(View.VISIBLE);
        this.menu.adView.setAdListener(new AdEventListener(this));
    }
}
