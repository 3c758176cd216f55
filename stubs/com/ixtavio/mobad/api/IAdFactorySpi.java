package com.ixtavio.mobad.api;

import android.app.Activity;
import android.content.Context;

import com.ixtavio.mobad.api.banner.BannerAdApi;
import com.ixtavio.mobad.api.banner.BannerAdCallback;
import com.ixtavio.mobad.api.draw.DrawAdApi;
import com.ixtavio.mobad.api.draw.DrawAdCallback;
import com.ixtavio.mobad.api.draw.DrawAdParams;
import com.ixtavio.mobad.api.interstitial.InterstitialAdApi;
import com.ixtavio.mobad.api.interstitial.InterstitialAdCallback;
import com.ixtavio.mobad.api.interstitial.InterstitialVideoAdApi;
import com.ixtavio.mobad.api.interstitial.InterstitialVideoAdCallback;
import com.ixtavio.mobad.api.nativead.AdRequestParams;
import com.ixtavio.mobad.api.nativead.NativeTemplateAdApi;
import com.ixtavio.mobad.api.nativead.NativeTemplateAdCallback;
import com.ixtavio.mobad.api.nativead.SplashAdApi;
import com.ixtavio.mobad.api.nativead.SplashAdCallback;
import com.ixtavio.mobad.api.reward.RewardedVideoAdApi;
import com.ixtavio.mobad.api.reward.RewardedVideoAdCallback;

/**
 * Stand-in for the ad mediation host's plug-in interface (the host that loads the ad adapters as plug-ins is not
 * part of this project): one factory per ad network. Each create method takes the host's position id, then the
 * network's unit or placement id, and answers null for a kind the network does not serve.
 */
public interface IAdFactorySpi {

    /** Whether the network can run in this app, and why not. */
    class InitResult {
        public final boolean success;
        public final String message;

        public InitResult(boolean success, String message) {
            this.success = success;
            this.message = message;
        }
    }

    InitResult getInitResult(Context context);

    void init(Context context, String appId, String token, String props, boolean debug);

    void destroy();

    BannerAdApi createBannerAd(Activity activity, String posId, String unitId, boolean autoRefresh,
            BannerAdCallback callback);

    InterstitialAdApi createInterstitialAd(Activity activity, String posId, String unitId,
            InterstitialAdCallback callback);

    InterstitialVideoAdApi createInterstitialVideoAd(Activity activity, String posId, String unitId,
            boolean autoClose, InterstitialVideoAdCallback callback);

    NativeTemplateAdApi createNativeTemplateAd(Context context, AdRequestParams params, String posId, String unitId,
            NativeTemplateAdCallback callback);

    RewardedVideoAdApi createRewardedVideoAd(Context context, String posId, String unitId, boolean muted,
            RewardedVideoAdCallback callback);

    DrawAdApi createDrawAd(Activity activity, String posId, String unitId, DrawAdParams params,
            DrawAdCallback callback);

    SplashAdApi createSplashAd(Context context, String posId, String unitId, int arg1, int arg2,
            SplashAdCallback callback);
}
