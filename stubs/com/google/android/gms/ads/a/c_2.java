package com.google.android.gms.ads.a;

/**
 * Stand-in for the Google Mobile Ads SDK (on Google's own Maven, which this machine cannot reach), under the
 * obfuscated name the adapters use: the init listener, told once when init is complete.
 */
public interface c_2 {
    void a(b_2 status);
}
