/*
 * Wraps one network banner view for the shared banner base class. The view and its load config,
 * which carries the listener, are built once in the constructor and reused for every load. doLoad
 * records the request id and start time, and the listener turns network events into stats reports
 * and base-class notifications. Impression and click flags reset on each successful load.
 */
package com.ixtavio.mobad.facebook;

import android.app.Activity;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.ixtavio.mobad.api.banner.BannerAdCallback;
import com.ixtavio.mobad.base.BannerAdBase;
import com.ixtavio.mobad.service.stats.AdStatsReporter;

public class FacebookBannerAd extends BannerAdBase {
  private Activity activity;
  private String slotId;
  private volatile boolean impressed = false;
  private volatile boolean clicked = false;
  private long loadStartTime;
  private String requestId;
  private AdView adView;
  private String placementId;
  private AdView.AdViewLoadConfig loadConfig;
  private AdListener adListener = new AdListener() {
    @Override
    public void onError(Ad ad, AdError error) {
      FacebookLog.logError("BannerAd onError", error);
      AdStatsReporter.getInstance().reportLoadFail(slotId, "fb", requestId, error.getErrorCode(), System.currentTimeMillis() - loadStartTime);
      // Only network code 1002 maps to a distinct code, 11003; every other error reaches callers
      // as -1, and the original code survives only in stats.
      notifyLoadFail(ErrorCodes.mapErrorCode(error.getErrorCode()), error.getErrorMessage());
    }

    @Override
    public void onAdLoaded(Ad ad) {
      FacebookLog.log("BannerAd onAdLoaded");

      impressed = false;
      clicked = false;
      AdStatsReporter.getInstance().reportLoadSuccess(slotId, "fb", requestId, System.currentTimeMillis() - loadStartTime);
      notifyLoadSuccess();
    }

    @Override
    public void onAdClicked(Ad ad) {
      FacebookLog.log("BannerAd onAdClicked");
      // !clicked is true only for the first click since the last load, which lets stats tell first
      // clicks from repeats.
      AdStatsReporter.getInstance().reportClick(slotId, "fb", requestId, "1", "", !clicked);
      clicked = true;
      notifyClick();
    }

    @Override
    public void onLoggingImpression(Ad ad) {
      FacebookLog.log("BannerAd onLoggingImpression");

      AdStatsReporter.getInstance().reportExpose(slotId, "fb", requestId, !impressed);
      impressed = true;
      notifyExpose();
    }
  };

  public FacebookBannerAd(Activity activity, String slotId, String placementId, BannerAdCallback cb) {
    super(cb);
    this.activity = activity;
    this.slotId = slotId;
    this.placementId = placementId;
    createAdView();
    // Built once here, so every doLoad reuses the same listener and config.
    loadConfig = adView.buildLoadAdConfig().withAdListener(adListener).build();
  }

  private void createAdView() {
    adView = new AdView(activity, placementId, AdSize.BANNER_HEIGHT_50);
  }

  @Override
  public void setAdSize(int width, int height){
  };

  @Override
  protected boolean doLoad(String requestId) {
    this.requestId = requestId;

    loadStartTime = System.currentTimeMillis();
    // When the SDK is not ready, the failure is posted to the main handler rather than reported
    // inline, so callers see it after doLoad has returned true.
    if (AudienceNetworkAds.isInitialized(activity.getApplicationContext())) {
      adView.loadAd(loadConfig);
    } else {
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          notifyLoadFail(-1, "had not init success");
        }
      });
    }
    return true;
  }

  @Override
  public View getAdView() {
    return adView;
  }

  @Override
  public boolean isAdValid(){
    // Needs the base status to equal 2, a view not yet destroyed, and an ad the SDK has not
    // invalidated.
    return getStatus() == 2
        && adView != null
        && !adView.isAdInvalidated();
  }

  @Override
  public void destroy() {
    super.destroy();
    if (adView != null) {
      adView.destroy();
      adView = null;
    }
  }

  @Override
  public int getEcpm(){
    return 0;
  }
}
