package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Stand-in for the Google Mobile Ads SDK (on Google's own Maven, which this machine cannot reach), under the
 * obfuscated name the adapters use: the interstitial ad: f(unitId), c(listener), b(request) loads. No network: a
 * load answers once on the main looper, failing with code 1 (invalid request) when the unit id is empty.
 */
public class m {
    private String unitId;
    private f_2 listener;

    public m(Context context) {
    }

    public void f(String unitId) {
        this.unitId = unitId;
    }

    public void c(f_2 listener) {
        this.listener = listener;
    }

    public void b(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(unitId)) {
                listener.a(new n(1, "ad unit id is empty"));
            } else {
                listener.a();
            }
        });
    }
}
