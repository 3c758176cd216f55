package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

/**
 * Stand-in for the Google Mobile Ads SDK (served only on Google's own Maven, not on Maven Central, which the build uses):
 * the banner view. No network: a load answers once on the main looper, failing with code 1 (invalid request) when the unit id is
 * empty; nothing answers after destroy.
 */
public class AdView extends FrameLayout {
    private String unitId;
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            if (TextUtils.isEmpty(unitId)) {
                listener.onAdFailedToLoad(new LoadAdError(1, "ad unit id is empty"));
            } else {
                listener.onAdLoaded();
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
