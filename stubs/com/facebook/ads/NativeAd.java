package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the Facebook Audience Network SDK (an AAR that needs Facebook's servers): the native ad, rendered by NativeAdView. A load
 * answers as AdLoader says.
 */
public class NativeAd extends AdLoader<NativeAdListener> {
    public NativeAd(Context context, String placementId) {
        super(placementId);
    }
}
