package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the Facebook Audience Network SDK (an AAR that needs Facebook's servers): the rewarded video ad. A load answers as AdLoader says; showing a loaded ad
 * answers impression, video completed and video closed, and uses it up.
 */
public class RewardedVideoAd implements Ad {
    private final AdLoader<RewardedVideoAdListener> loader;

    public RewardedVideoAd(Context context, String placementId) {
        loader = new AdLoader<>(this, placementId);
    }

    public LoadAdConfig.Builder<RewardedVideoAdListener> buildLoadAdConfig() {
        return new LoadAdConfig.Builder<>();
    }

    public void loadAd(LoadAdConfig<RewardedVideoAdListener> config) {
        loader.load(config.listener);
    }

    public boolean isAdInvalidated() {
        return loader.isDestroyed();
    }

    public void show() {
        if (!loader.loaded) {
            return;
        }
        loader.loaded = false;
        RewardedVideoAdListener listener = loader.listener;
        loader.post(() -> {
            listener.onLoggingImpression(this);
            listener.onRewardedVideoCompleted();
            listener.onRewardedVideoClosed();
        });
    }

    public void destroy() {
        loader.destroy();
    }
}
