package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK (on Google's own Maven, which this machine cannot reach), under the
 * obfuscated name the adapters use: an ad request, built with its Builder (g() builds). It carries nothing here.
 */
public class AdRequest {
    public static class Builder {
        public AdRequest g() {
            return new AdRequest();
        }
    }
}
