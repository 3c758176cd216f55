package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Stand-in for the Facebook Audience Network SDK (an AAR that needs Facebook's servers): what every ad object
 * shares, as their base or, for the banner view, held by it. No network: a load answers once on the main looper
 * through the listener it was given, failing with code 1002 when the placement id is empty; nothing answers after
 * destroy.
 */
class AdLoader<L extends AdListener> implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Ad ad;
    private final String placementId;
    L listener;
    boolean loaded;
    private boolean destroyed;

    AdLoader(Ad ad, String placementId) {
        this.ad = ad;
        this.placementId = placementId;
    }

    AdLoader(String placementId) {
        this.ad = this;
        this.placementId = placementId;
    }

    public LoadAdConfig.Builder<L> buildLoadAdConfig() {
        return new LoadAdConfig.Builder<>();
    }

    public void loadAd(LoadAdConfig<L> config) {
        load(config.listener);
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
    }

    void load(L listener) {
        this.listener = listener;
        post(() -> {
            if (TextUtils.isEmpty(placementId)) {
                listener.onError(ad, new AdError(1002, "placement id is empty"));
            } else {
                loaded = true;
                listener.onAdLoaded(ad);
            }
        });
    }

    /** Runs the answer on the main looper unless the ad is destroyed by then. */
    void post(Runnable answer) {
        handler.post(() -> {
            if (!destroyed) {
                answer.run();
            }
        });
    }
}
