package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

/**
 * Stand-in for the Google Mobile Ads SDK (on Google's own Maven, which this machine cannot reach), under the
 * obfuscated name the adapters use: the banner view: c(size), d(unitId), b(listener), a(request) loads, h() destroys.
 * No network: a load answers once on the main looper, failing with code 1 (invalid request) when the unit id is
 * empty; nothing answers after destroy.
 */
public class j extends FrameLayout {
    private String unitId;
    private f_2 listener;
    private boolean destroyed;

    public j(Context context) {
        super(context);
    }

    public void c(h size) {
    }

    public void d(String unitId) {
        this.unitId = unitId;
    }

    public void b(f_2 listener) {
        this.listener = listener;
    }

    public void a(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            if (TextUtils.isEmpty(unitId)) {
                listener.a(new n(1, "ad unit id is empty"));
            } else {
                listener.a();
            }
        });
    }

    public void h() {
        destroyed = true;
    }
}
