package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK (on Google's own Maven, which this machine cannot reach), under the
 * obfuscated name the adapters use: the listener of a banner or interstitial: a() loaded, a(n) failed to load,
 * b() opened, c() closed, d() left the application, e() clicked, f() impression. Each does nothing unless
 * overridden.
 */
public abstract class f_2 {
    public void a() {
    }

    public void a(n error) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }

    public void e() {
    }

    public void f() {
    }
}
