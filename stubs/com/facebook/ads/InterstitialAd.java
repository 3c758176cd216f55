package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the Facebook Audience Network SDK (an AAR that needs Facebook's servers): the interstitial ad. A load
 * answers as AdLoader says.
 */
public class InterstitialAd extends AdLoader<InterstitialAdListener> {
    public InterstitialAd(Context context, String placementId) {
        super(placementId);
    }
}
