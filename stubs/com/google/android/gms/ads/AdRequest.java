package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK (served only on Google's own Maven, not on Maven Central, which the build uses):
 * an ad request, made by its Builder. It carries nothing here.
 */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
