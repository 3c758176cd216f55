package com.google.android.gms.ads.e;

import com.google.android.gms.ads.b_2;

/**
 * Stand-in for the Google Mobile Ads SDK (on Google's own Maven, which this machine cannot reach), under the
 * obfuscated name the adapters use: the rewarded ad's show callback: a() opened, a(b_2) failed to show, a(reward)
 * earned, b() closed.
 */
public abstract class c_2 {
    public void a() {
    }

    public void a(b_2 error) {
    }

    public void a(a reward) {
    }

    public void b() {
    }
}
