package com.google.android.gms.ads.e;

import com.google.android.gms.ads.n;

/**
 * Stand-in for the Google Mobile Ads SDK (on Google's own Maven, which this machine cannot reach), under the
 * obfuscated name the adapters use: the rewarded ad's load callback: a() loaded, a(n) failed to load.
 */
public abstract class d_2 {
    public void a() {
    }

    public void a(n error) {
    }
}
