package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK (on Google's own Maven, which this machine cannot reach), under the
 * obfuscated name the adapters use: the error a failed load answers with.
 */
public class n extends b_2 {
    public n(int code, String message) {
        super(code, message);
    }
}
