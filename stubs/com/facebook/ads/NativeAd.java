package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the Facebook Audience Network SDK (an AAR that needs Facebook's servers): the native ad, rendered by NativeAdView. A load answers as AdLoader says.
 */
public class NativeAd implements Ad {
    private final AdLoader<NativeAdListener> loader;

    public NativeAd(Context context, String placementId) {
        loader = new AdLoader<>(this, placementId);
    }

    public LoadAdConfig.Builder<NativeAdListener> buildLoadAdConfig() {
        return new LoadAdConfig.Builder<>();
    }

    public void loadAd(LoadAdConfig<NativeAdListener> config) {
        loader.load(config.listener);
    }

    public boolean isAdInvalidated() {
        return loader.isDestroyed();
    }

    public void destroy() {
        loader.destroy();
    }
}
