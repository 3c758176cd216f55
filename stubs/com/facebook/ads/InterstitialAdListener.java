package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK (an AAR that needs Facebook's servers): the interstitial ad's listener.
 */
public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
