package com.google.android.gms.ads.e;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.n;

/**
 * Stand-in for the Google Mobile Ads SDK (on Google's own Maven, which this machine cannot reach), under the
 * obfuscated name the adapters use: the rewarded ad: b(request, loadCallback) loads, a(activity, showCallback) shows.
 * No network: a load answers once on the main looper, failing with code 1 (invalid request) when the unit id is
 * empty. Showing a loaded ad answers opened, reward earned and closed, and uses it up; showing any other fails.
 */
public class b_2 {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String unitId;
    private boolean loaded;

    public b_2(Context context, String unitId) {
        this.unitId = unitId;
    }

    public void b(AdRequest request, d_2 callback) {
        handler.post(() -> {
            if (TextUtils.isEmpty(unitId)) {
                callback.a(new n(1, "ad unit id is empty"));
            } else {
                loaded = true;
                callback.a();
            }
        });
    }

    public void a(Activity activity, c_2 callback) {
        boolean shown = loaded;
        loaded = false;
        handler.post(() -> {
            if (!shown) {
                callback.a(new com.google.android.gms.ads.b_2(0, "ad not loaded"));
                return;
            }
            callback.a();
            callback.a(new a());
            callback.b();
        });
    }
}
