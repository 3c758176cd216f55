package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK (an AAR that needs Facebook's servers): the listener every ad object answers through.
 */
public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
