/*
 * Reacts to banner-ad callbacks by sending a numbered analytics event and showing or hiding the
 * menu's banner. It reaches the menu's view and banner through the AdViewLoader that created it.
 */
package com.evnetix.lhstacks.menu;

import android.view.View;

import com.evnetix.lhstacks.engine.AnalyticsEvents;
import com.google.android.gms.ads.AdListener;

class AdEventListener extends AdListener {
    final AdViewLoader loader;

    AdEventListener(AdViewLoader adViewLoader) {
        this.loader = adViewLoader;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Both the view and its context must exist, because the analytics call needs a context;
        // otherwise the failure is dropped and the banner keeps its current visibility.
        if (this.loader.menu.view != null && this.loader.menu.view.getContext() != null) {
            AnalyticsEvents.sendEvent(this.loader.menu.view.getContext(), 90, "", 0);
            // INVISIBLE hides the banner but keeps its layout space.
            this.loader.menu.adView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAdOpened() {
        if (this.loader.menu.view != null && this.loader.menu.view.getContext() != null) {
            AnalyticsEvents.sendEvent(this.loader.menu.view.getContext(), 91, "", 0);
        }
    }

    @Override
    public void onAdLoaded() {
        if (this.loader.menu.view != null && this.loader.menu.view.getContext() != null) {
            AnalyticsEvents.sendEvent(this.loader.menu.view.getContext(), 89, "", 0);
            this.loader.menu.adView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAdClosed() {
    }
}
