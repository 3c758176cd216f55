package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK (served only on Google's own Maven, not on Maven Central, which the build uses):
 * the listener of a banner or interstitial. Each event does nothing unless overridden.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
