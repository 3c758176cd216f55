/*
 * Adapts a network rewarded video to the shared rewarded base class. doLoad checks SDK readiness,
 * then replaces any previous SDK ad with a new one and loads it; doShow plays the loaded ad. The
 * listener maps network events to base notifications: impression starts the video and completion
 * grants the reward. Close reports a missing reward to stats before closing.
 */
package com.ixtavio.mobad.facebook;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.ixtavio.mobad.api.reward.RewardedVideoAdCallback;
import com.ixtavio.mobad.base.RewardedVideoAdBase;
import com.ixtavio.mobad.service.stats.AdStatsReporter;

public class FacebookRewardedVideoAd extends RewardedVideoAdBase {
  private static final String TAG = "g";

  private Context context;
  private String slotId;
  private boolean clicked = false;
  private long loadStartTime;
  private String requestId;
  /**
   * Set only by the completion callback and cleared on each load; the close handler reads it to
   * decide whether to report a close without reward.
   */
  private boolean rewarded = false;
  private RewardedVideoAd rewardedVideoAd;
  private String placementId;
  private RewardedVideoAdListener adListener = new RewardedVideoAdListener() {
    @Override
    public void onError(Ad ad, AdError error) {
      FacebookLog.logError("RewardedVideoAd onError", error);
      AdStatsReporter.getInstance().reportLoadFail(slotId, "fb", requestId, error.getErrorCode(), System.currentTimeMillis() - loadStartTime);
      notifyLoadFail(ErrorCodes.mapErrorCode(error.getErrorCode()), error.getErrorMessage());
    }

    @Override
    public void onAdLoaded(Ad ad) {
      FacebookLog.log("RewardedVideoAd onAdLoaded");
      AdStatsReporter.getInstance().reportLoadSuccess(slotId, "fb", requestId, System.currentTimeMillis() - loadStartTime);
      clicked = false;
      rewarded = false;
      notifyLoadSuccess();
    }

    @Override
    public void onAdClicked(Ad ad) {
      FacebookLog.log("RewardedVideoAd onAdClicked");
      AdStatsReporter.getInstance().reportClick(slotId, "fb", requestId, "1", "", !clicked);
      clicked = true;
      notifyClick(0L);
    }

    @Override
    public void onLoggingImpression(Ad ad) {
      FacebookLog.log("RewardedVideoAd onLoggingImpression");
      // Every impression is reported with true and also doubles as the video start notification,
      // sent right after expose.
      AdStatsReporter.getInstance().reportExpose(slotId, "fb", requestId, true);
      notifyExpose();
      notifyVideoStart();
    }

    @Override
    public void onRewardedVideoCompleted() {
      FacebookLog.log("RewardedVideoAd onRewardedVideoCompleted");

      // Set before notifying, so the flag is already true if close follows.
      rewarded = true;
      notifyVideoComplete();
      // The reward carries no arguments, only an empty array.
      notifyReward(new Object[0]);
    }

    @Override
    public void onRewardedVideoClosed() {
      FacebookLog.log("RewardedVideoAd onRewardedVideoClosed");

      // Order on close: video close, then stats for an unrewarded close, then the general close
      // notification.
      notifyVideoClose(0L);
      if (!rewarded) {
        AdStatsReporter.getInstance().reportCloseWithoutReward(slotId, "fb", requestId);
      }
      notifyClose();
    }
  };

  public FacebookRewardedVideoAd(Context context, String slotId, String placementId, RewardedVideoAdCallback cb) {
    // 3,600,000 ms, one hour, passed to the base constructor.
    super(1 * 60 * 60 * 1000, cb);
    this.context = context;
    this.slotId = slotId;
    this.placementId = placementId;
  }

  private void createRewardedVideoAd() {
    if (rewardedVideoAd != null) {
      rewardedVideoAd.destroy();
    }
    rewardedVideoAd = new RewardedVideoAd(context, placementId);
  }

  @Override
  protected boolean doLoad(String requestId) {
    this.requestId = requestId;

    loadStartTime = System.currentTimeMillis();
    // Without an initialized SDK the failure is posted to the main handler, so doLoad still
    // returns true and callers hear of it later.
    if (AudienceNetworkAds.isInitialized(context.getApplicationContext())) {
      createRewardedVideoAd();
      rewardedVideoAd.loadAd(rewardedVideoAd.buildLoadAdConfig().withAdListener(adListener).build());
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
  public int getEcpm() {
    return 0;
  }

  @Override
  public boolean isAdValid() {
    return (2 == getStatus()
        && rewardedVideoAd != null
        && !rewardedVideoAd.isAdInvalidated());
  }

  @Override
  protected boolean doShow(boolean hasLoad) {
    // hasLoad is not consulted; rewardedVideoAd must already be set by a doLoad that found the SDK
    // ready, since it is null before that and after destroy.
    rewardedVideoAd.show();
    return true;
  }

  @Override
  public int getRewardType() {
    return 1;
  }

  @Override
  public void destroy() {
    super.destroy();
    if (rewardedVideoAd != null) {
      rewardedVideoAd.destroy();
    }
    // Cleared even when no ad was ever created, so isAdValid reports false afterwards.
    rewardedVideoAd = null;
  }
}
