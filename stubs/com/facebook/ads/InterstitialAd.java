package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the Facebook Audience Network SDK (an AAR that needs Facebook's servers): the interstitial ad. A load answers as AdLoader says.
 */
public class InterstitialAd implements Ad {
    private final AdLoader<InterstitialAdListener> loader;

    public InterstitialAd(Context context, String placementId) {
        loader = new AdLoader<>(this, placementId);
    }

    public LoadAdConfig.Builder<InterstitialAdListener> buildLoadAdConfig() {
        return new LoadAdConfig.Builder<>();
    }

    public void loadAd(LoadAdConfig<InterstitialAdListener> config) {
        loader.load(config.listener);
    }

    public boolean isAdInvalidated() {
        return loader.isDestroyed();
    }

    public void destroy() {
        loader.destroy();
    }
}
