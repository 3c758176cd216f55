package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;

/**
 * Stand-in for the Google Mobile Ads SDK (served only on Google's own Maven, not on Maven Central, which the build uses):
 * the rewarded ad. No network: a load answers once on the main looper, failing with code 1 (invalid request) when the unit id is
 * empty. Showing a loaded ad answers opened, reward earned and closed, and uses it up; showing any other fails.
 */
public class RewardedAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String unitId;
    private boolean loaded;

    public RewardedAd(Context context, String unitId) {
        this.unitId = unitId;
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        handler.post(() -> {
            if (TextUtils.isEmpty(unitId)) {
                callback.onRewardedAdFailedToLoad(new LoadAdError(1, "ad unit id is empty"));
            } else {
                loaded = true;
                callback.onRewardedAdLoaded();
            }
        });
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        boolean shown = loaded;
        loaded = false;
        handler.post(() -> {
            if (!shown) {
                callback.onRewardedAdFailedToShow(new AdError(0, "ad not loaded"));
                return;
            }
            callback.onRewardedAdOpened();
            callback.onUserEarnedReward(new RewardItem());
            callback.onRewardedAdClosed();
        });
    }
}
