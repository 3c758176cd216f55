package com.google.android.gms.ads.a;

/**
 * Stand-in for the Google Mobile Ads SDK (on Google's own Maven, which this machine cannot reach), under the
 * obfuscated name the adapters use: one adapter's init status: a() its state, b() its description.
 */
public class a {
    public enum a_2 { NOT_READY, READY }

    private final a_2 state;
    private final String description;

    public a(a_2 state, String description) {
        this.state = state;
        this.description = description;
    }

    public a_2 a() {
        return state;
    }

    public String b() {
        return description;
    }
}
