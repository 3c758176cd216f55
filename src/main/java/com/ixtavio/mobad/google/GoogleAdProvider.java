/*
 * Plugs the Mobile Ads SDK into the host's ad service through IAdFactorySpi. getInitResult checks
 * that the app's manifest has an application id meta-data entry, and init starts SDK
 * initialization behind a static flag. Banner, interstitial and rewarded ads are created only
 * while that flag is set. Every other format, and any of these formats requested before init,
 * yields null. The initialization callback clears the flag when the SDK is not ready, which stops
 * further ad creation and lets a later init call try again.
 */
package com.ixtavio.mobad.google;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.ixtavio.mobad.api.IAdFactorySpi;
import com.ixtavio.mobad.api.banner.BannerAdApi;
import com.ixtavio.mobad.api.banner.BannerAdCallback;
import com.ixtavio.mobad.api.draw.DrawAdApi;
import com.ixtavio.mobad.api.draw.DrawAdCallback;
import com.ixtavio.mobad.api.draw.DrawAdParams;
import com.ixtavio.mobad.api.interstitial.InterstitialAdApi;
import com.ixtavio.mobad.api.interstitial.InterstitialAdCallback;
import com.ixtavio.mobad.api.interstitial.InterstitialVideoAdApi;
import com.ixtavio.mobad.api.interstitial.InterstitialVideoAdCallback;
import com.ixtavio.mobad.api.reward.RewardedVideoAdApi;
import com.ixtavio.mobad.api.reward.RewardedVideoAdCallback;
import com.ixtavio.mobad.api.nativead.AdRequestParams;
import com.ixtavio.mobad.api.nativead.NativeTemplateAdApi;
import com.ixtavio.mobad.api.nativead.NativeTemplateAdCallback;
import com.ixtavio.mobad.api.nativead.SplashAdApi;
import com.ixtavio.mobad.api.nativead.SplashAdCallback;

import java.util.Map;

public class GoogleAdProvider implements IAdFactorySpi {

    /**
     * Set to true as soon as initialize is called, not when it completes, so ads can be created
     * while initialization is still running; the completion callback sets it back to false on
     * failure.
     */
    private static boolean initialized = false;
    private void initSdk(Context context){
        if(!initialized){
            MobileAds.initialize(context, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus status) {
                        // A null status leaves the flag set.
                        if(status == null){
                            return;
                        }
                        Map<String, AdapterStatus> map = status.getAdapterStatusMap();
                        // Readiness is judged only from the MobileAds adapter entry; other
                        // adapters in the map are ignored.
                        AdapterStatus mobileAdsStatus = map.get("com.google.android.gms.ads.MobileAds");
                        if(mobileAdsStatus == null){
                            AdLog.log("init fail, status null");
                            // A missing entry counts as failure, which reopens initSdk to a later
                            // init call.
                            initialized = false;
                            return;
                        }
                        if(mobileAdsStatus.getInitializationState() == AdapterStatus.State.READY){
                            AdLog.log("init succ");
                        }else{
                            AdLog.log("init fail,"+mobileAdsStatus.getDescription());
                            initialized = false;
                        }
                    }
                });
            // Marks init as started right after the request; the callback above may undo this.
            initialized = true;
        }
    }

    @Override
    public InitResult getInitResult(Context context) {
        // Reads the application id from manifest meta-data; any exception, such as a null metaData
        // bundle, is logged and treated like an empty id.
        try {
            ApplicationInfo applicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String appId = applicationInfo.metaData.getString("com.google.android.gms.ads.APPLICATION_ID");
            if(!TextUtils.isEmpty(appId)){
                return new InitResult(true, "");
            }
        } catch (Exception e){
            AdLog.logException("check fail;", e);
        }
        // Reached both for an empty id and after an exception.
        return new InitResult(false, "app id meta-data fail");
    }

    @Override
    public void init(Context context, String ver, String apiEnv, String globalProps, boolean newApi) {
        initSdk(context);
    }

    @Override
    public void destroy() {
    }

    @Override
    public SplashAdApi createSplashAd(Context context, String posId, String traceId, int scenes, int customTimeout, final SplashAdCallback callback) {
        return null;
    }


    @Override
    public BannerAdApi createBannerAd(Activity activity, String posId, String traceId, boolean onlineConfigLoadFail, BannerAdCallback callback) {
        if(initialized){
            // The traceId argument fills the constructor's adUnitId parameter, and the timeout
            // given to the base is 3600 * 1000, that is 3,600,000.
            return new BannerAd(activity, posId, traceId, 3600 * 1000, callback);
        }
        return null;
    }

    @Override
    public NativeTemplateAdApi createNativeTemplateAd(Context context, AdRequestParams adRequestParams, String posId, String traceId, NativeTemplateAdCallback callback) {
        return null;
    }

    @Override
    public InterstitialAdApi createInterstitialAd(Activity activity, String posId, String traceId, InterstitialAdCallback callback) {
        if(initialized){
            // Same argument order and timeout as the banner.
            return new InterstitialAd2(activity, posId, traceId, 3600 * 1000, callback);
        }
        return null;
    }

    @Override
    public DrawAdApi createDrawAd(Activity activity, String posId, String traceId, DrawAdParams drawAdParams, DrawAdCallback drawAdCallback) {
        return null;
    }

    @Override
    public RewardedVideoAdApi createRewardedVideoAd(Context context, String posId, String traceId, boolean onlineConfigLoadFail, RewardedVideoAdCallback callback) {
        if(initialized){
            if(context instanceof Activity){
                return new RewardedAd((Activity)context, posId, traceId, 3600 * 1000, callback);
            }
        }
        return null;
    }

    @Override
    public InterstitialVideoAdApi createInterstitialVideoAd(Activity activity, String posId, String traceId, boolean onlineConfigLoadFail, InterstitialVideoAdCallback callback) {
        return null;
    }
}
