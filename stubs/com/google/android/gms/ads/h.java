package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads SDK (on Google's own Maven, which this machine cannot reach), under the
 * obfuscated name the adapters use: a banner size; c(context, widthDp) gives the adaptive banner size for a width.
 */
public class h {
    private h() {
    }

    public static h c(Context context, int width) {
        return new h();
    }
}
