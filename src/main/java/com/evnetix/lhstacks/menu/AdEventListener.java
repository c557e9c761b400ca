package com.evnetix.lhstacks.menu;

import com.evnetix.lhstacks.engine.AnalyticsEvents;
import com.google.android.gms.ads.AdListener;

/**
 * Ad callbacks that log analytics events and toggle banner visibility; each one does nothing once
 * the menu view or its context is gone.
 */
class AdEventListener extends AdListener {
    final AdViewLoader loader;

    AdEventListener(AdViewLoader adViewLoader) {
        this.loader = adViewLoader;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        if (this.loader.menu.view != null && this.loader.menu.view.getContext() != null) {
            AnalyticsEvents.sendEvent(this.loader.menu.view.getContext(), 90, "", 0);
            // Setting visibility to 4 (INVISIBLE) hides the banner but keeps its layout space.
            this.loader.menu.adView.setVisibility(4);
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
            // Visibility 0 (VISIBLE) shows the banner again.
            this.loader.menu.adView.setVisibility(0);
        }
    }

    @Override
    public void onAdClosed() {
    }
}
