package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Stand-in for the Google Mobile Ads SDK (served only on Google's own Maven, not on Maven Central, which the build uses):
 * the interstitial ad. No network: a
 * load answers once on the main looper, failing with code 1 (invalid request) when the unit id is empty.
 */
public class InterstitialAd {
    private String unitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(unitId)) {
                listener.onAdFailedToLoad(new LoadAdError(1, "ad unit id is empty"));
            } else {
                listener.onAdLoaded();
            }
        });
    }
}
