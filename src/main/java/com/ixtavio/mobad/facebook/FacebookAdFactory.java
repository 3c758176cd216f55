/*
 * Creates network-backed ad objects for the shared ad API and starts the network SDK. init starts
 * asynchronous SDK setup, and its listener writes the static initialized flag. Until that callback
 * reports success, the interstitial and native template factories return null. Banner and rewarded
 * video objects are built anyway and check SDK readiness themselves when loading. Interstitial
 * video, draw and splash have no implementation here and always return null.
 */
package com.ixtavio.mobad.facebook;

import android.app.Activity;
import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;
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
import com.ixtavio.mobad.api.nativead.AdRequestParams;
import com.ixtavio.mobad.api.nativead.NativeTemplateAdApi;
import com.ixtavio.mobad.api.nativead.NativeTemplateAdCallback;
import com.ixtavio.mobad.api.nativead.SplashAdApi;
import com.ixtavio.mobad.api.nativead.SplashAdCallback;
import com.ixtavio.mobad.api.reward.RewardedVideoAdApi;
import com.ixtavio.mobad.api.reward.RewardedVideoAdCallback;

public class FacebookAdFactory implements IAdFactorySpi {
  // 初始化返回结果;
  private static boolean initialized;

  static boolean isInitialized() {
    return initialized;
  }

  @Override
  public BannerAdApi createBannerAd(Activity activity, String appId, String slotId, boolean autoRefresh, BannerAdCallback cb) {
    // The appId argument fills the banner's slotId parameter, used for stats, and slotId fills its
    // placementId, which is passed to the SDK view.
    return new FacebookBannerAd(activity, appId, slotId, cb);
  }

  @Override
  public InterstitialAdApi createInterstitialAd(Activity activity, String appId, String slotId, InterstitialAdCallback cb) {
    return initialized? new FacebookInterstitialAd(activity, appId, slotId, cb) : null;
  }

  @Override
  public InterstitialVideoAdApi createInterstitialVideoAd(Activity activity, String appId, String slotId, boolean autoClose, InterstitialVideoAdCallback cb) {
    return null;
  }

  @Override
  public NativeTemplateAdApi createNativeTemplateAd(Context context, AdRequestParams requestParams, String appId, String slotId, NativeTemplateAdCallback cb) {
    return initialized? new FacebookNativeTemplateAd(context, appId, slotId, cb) : null;
  }

  @Override
  public RewardedVideoAdApi createRewardedVideoAd(Context context, String appId, String slotId, boolean muted, RewardedVideoAdCallback cb) {
    return new FacebookRewardedVideoAd(context, appId, slotId, cb);
  }

  @Override
  public DrawAdApi createDrawAd(Activity activity, String appId, String slotId, DrawAdParams drawAdParams, DrawAdCallback cb) {
    return null;
  }

  @Override
  public SplashAdApi createSplashAd(Context context, String appId, String slotId, int sdkLogRptInterval, int sdkLogRptLimit, SplashAdCallback cb) {
    return null;
  }

  @Override
  public InitResult getInitResult(Context context) {
    // Reports success no matter whether init has run or the SDK callback has arrived.
    return new InitResult(true, "");
  }

  @Override
  public void destroy() {
  }

  @Override
  public void init(Context context, String appId, String token, String proxyHost, boolean debug){
    // Guards only against re-init after a successful callback; a call made while the first init is
    // still pending starts another one.
    if (!initialized) {
      AudienceNetworkAds
          .buildInitSettings(context.getApplicationContext())
          .withInitListener(new AudienceNetworkAds.InitListener() {
            @Override
            public void onInitialized(AudienceNetworkAds.InitResult initResult) {
              // Runs after initialize returns; a failed result leaves the flag false, so later
              // factory calls keep returning null for interstitial and native ads.
              initialized = initResult.isSuccess();
              FacebookLog.log(isInitialized()? "init succ" : "init fail:" + initResult.getMessage());
            }
          }).initialize();
    }
  }
}
