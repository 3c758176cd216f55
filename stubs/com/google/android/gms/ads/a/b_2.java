package com.google.android.gms.ads.a;

import java.util.Map;

/**
 * Stand-in for the Google Mobile Ads SDK (on Google's own Maven, which this machine cannot reach), under the
 * obfuscated name the adapters use: the init status, a() mapping adapter names to their status.
 */
public class b_2 {
    private final Map<String, a> statuses;

    public b_2(Map<String, a> statuses) {
        this.statuses = statuses;
    }

    public Map<String, a> a() {
        return statuses;
    }
}
