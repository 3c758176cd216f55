package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the Facebook Audience Network SDK (an AAR that needs Facebook's servers): the rewarded video ad. A
 * load answers as AdLoader says; showing a loaded ad answers impression, video completed and video closed, and uses
 * it up.
 */
public class RewardedVideoAd extends AdLoader<RewardedVideoAdListener> {
    public RewardedVideoAd(Context context, String placementId) {
        super(placementId);
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        RewardedVideoAdListener listener = this.listener;
        post(() -> {
            listener.onLoggingImpression(this);
            listener.onRewardedVideoCompleted();
            listener.onRewardedVideoClosed();
        });
    }
}
