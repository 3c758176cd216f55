/*
 * Adapts a network interstitial to the shared interstitial base class. Each doLoad destroys any
 * previous SDK interstitial, builds a fresh one and loads it with a config that carries the
 * listener. The listener forwards load, click, impression and dismiss events to stats and the base
 * class. Dismissal is the only event that closes the ad.
 */
package com.ixtavio.mobad.facebook;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.ixtavio.mobad.api.interstitial.InterstitialAdCallback;
import com.ixtavio.mobad.base.InterstitialAdBase;
import com.ixtavio.mobad.service.stats.AdStatsReporter;

public class FacebookInterstitialAd extends InterstitialAdBase {
  /**
   * 1 * 60 * 60 * 1000 = 3,600,000 ms, one hour, passed to the base constructor.
   */
  private static int loadTimeoutMs = 1 * 60 * 60 * 1000;

  private Activity activity;
  private String slotId;
  private volatile boolean clicked = false;
  private long loadStartTime;
  private String requestId;
  private InterstitialAd interstitialAd;
  private String placementId;
  private InterstitialAdListener adListener = new InterstitialAdListener() {
    @Override
    public void onError(Ad ad, AdError error) {
      FacebookLog.logError("InterstitialAd onError", error);
      AdStatsReporter.getInstance().reportLoadFail(slotId, "fb", requestId, error.getErrorCode(), System.currentTimeMillis() - loadStartTime);
      notifyLoadFail(ErrorCodes.mapErrorCode(error.getErrorCode()), error.getErrorMessage());
    }

    @Override
    public void onAdLoaded(Ad ad) {
      FacebookLog.log("InterstitialAd onAdLoaded");
      AdStatsReporter.getInstance().reportLoadSuccess(slotId, "fb", requestId, System.currentTimeMillis() - loadStartTime);
      clicked = false;
      notifyLoadSuccess();
    }

    @Override
    public void onAdClicked(Ad ad) {
      FacebookLog.log("InterstitialAd onAdClicked");
      // The flag resets on each load, so only the first click per load is reported with true.
      AdStatsReporter.getInstance().reportClick(slotId, "fb", requestId, "1", "", !clicked);
      clicked = true;
      notifyClick();
    }

    @Override
    public void onLoggingImpression(Ad ad) {
      FacebookLog.log("InterstitialAd onLoggingImpression");

      // Unlike clicks, every impression callback is reported with true.
      AdStatsReporter.getInstance().reportExpose(slotId, "fb", requestId, true);
      notifyExpose();
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
      FacebookLog.log("InterstitialAd onInterstitialDisplayed");
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
      FacebookLog.log("InterstitialAd onInterstitialDismissed");

      notifyClose();
    }
  };


  public FacebookInterstitialAd(Activity activity, String slotId, String placementId, InterstitialAdCallback cb) {
    super(loadTimeoutMs, cb);
    this.activity = activity;
    this.slotId = slotId;
    this.placementId = placementId;
  }

  private void createInterstitialAd() {
    // The previous SDK object is released before it is replaced, so repeated loads do not leave
    // earlier ads alive.
    if (interstitialAd != null) {
      interstitialAd.destroy();
    }
    interstitialAd = new InterstitialAd(activity, placementId);
  }

  @Override
  protected boolean doLoad(String requestId) {
    this.requestId = requestId;
    loadStartTime = System.currentTimeMillis();

    createInterstitialAd();
    // A config is built per load because the ad object is new each time.
    interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(adListener).build());
    return true;
  }

  @Override
  public void destroy() {
    super.destroy();
    if (interstitialAd != null) {
      interstitialAd.destroy();
      interstitialAd = null;
    }
  }


  @Override
  public boolean isAdValid(){
    // Valid only while the base status equals 2 and the current SDK ad exists and has not been
    // invalidated.
    return (2 == getStatus()
        && interstitialAd != null
        && !interstitialAd.isAdInvalidated());
  }

  @Override
  public int getEcpm(){
    return 0;
  }
}
