/*
 * Wraps the Mobile Ads SDK RewardedAd behind RewardedVideoAdBase and keeps loading apart from
 * showing. doLoad creates a new SDK ad for the unit id from the application context, then loads it
 * on the main thread with loadListener. doShow presents it from the stored Activity with
 * showListener. Both listeners report to AdStatsReporter and relay events through the base notify
 * methods, and both load outcomes first call markLoadFinished. doShow checks only that an ad
 * object exists, not that its load has finished.
 */
package com.ixtavio.mobad.google;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.ixtavio.mobad.api.reward.RewardedVideoAdCallback;
import com.ixtavio.mobad.base.RewardedVideoAdBase;
import com.ixtavio.mobad.service.stats.AdStatsReporter;

public class RewardedAd extends RewardedVideoAdBase {

    private String posId;
    private Handler handler;
    private Activity activity;
    /**
     * Fully qualified because this class has the same simple name as the SDK class.
     */
    private com.google.android.gms.ads.rewarded.RewardedAd rewardedAd;
    private String adUnitId;

    private long loadStartTime;
    private String traceId;

    public RewardedAd(Activity a, String posId, String adUnitId, int timeouts, RewardedVideoAdCallback callback){
        super(timeouts, callback);
        activity = a;
        this.posId = posId;
        this.adUnitId = adUnitId;
        this.handler = new Handler(Looper.getMainLooper());
    }

    private void runOnMainThread(Runnable runnable){
        if(Looper.myLooper() == Looper.getMainLooper()){
            runnable.run();
        }else {
            handler.post(runnable);
        }
    }

    @Override
    public int getMode() {
        return 0;
    }

    @Override
    public int getPlayMode() {
        return 1;
    }

    /**
     * This field initializer runs before the constructor body, but the listener reads posId,
     * traceId and loadStartTime only when a callback fires, by which point doLoad has set them.
     */
    private RewardedAdLoadCallback loadListener = new RewardedAdLoadCallback() {
        @Override
        public void onRewardedAdLoaded() {
            AdLog.log("RewardedAd onRewardedAdLoaded");
            // Called before stats and notify on both outcomes, so the base sees the load as
            // finished before any host callback runs.
            markLoadFinished();
            AdStatsReporter.getInstance().reportLoadSuccess(posId, "gg", traceId, System.currentTimeMillis() - loadStartTime);
            notifyLoadSuccess();
        }

        @Override
        public void onRewardedAdFailedToLoad(LoadAdError adError) {
            AdLog.logLoadError("RewardedAd onRewardedAdFailedToLoad", adError);
            markLoadFinished();
            // The host gets code -1 and a label, while stats receive the raw SDK code.
            ErrorInfo errorInfo = AdErrorMapper.mapErrorCode(adError.getCode());
            AdStatsReporter.getInstance().reportLoadFail(posId, "gg", traceId, adError.getCode(), System.currentTimeMillis() - loadStartTime);
            notifyLoadFail(errorInfo.code, errorInfo.message);
        }
    };

    private RewardedAdCallback showListener = new RewardedAdCallback() {
        @Override
        public void onRewardedAdOpened() {
            AdLog.log("RewardedAd onRewardedAdOpened");
            // The first-show flag is always true because this class keeps no opened flag.
            AdStatsReporter.getInstance().reportShow(posId, "gg", traceId, true);
            notifyOpen();
        }

        @Override
        public void onRewardedAdFailedToShow(AdError adError) {
            // A show failure ends the show as a close, so the host stops waiting for it.
            AdLog.logAdError("RewardedAd onRewardedAdFailedToShow", adError);
            notifyClose();
        }

        @Override
        public void onUserEarnedReward(RewardItem reward) {
            AdLog.log("RewardedAd onUserEarnedReward");
            // The SDK RewardItem reaches the host unchanged, as the single element of the array.
            notifyReward(new Object[]{reward});
        }

        @Override
        public void onRewardedAdClosed() {
            AdLog.log("RewardedAd onRewardedAdClosed");
            AdStatsReporter.getInstance().reportClose(posId, "gg", traceId);
            // Every close is also reported as play completion with value 0, whether or not a
            // reward was earned.
            notifyPlayComplete(0L);
            notifyClose();
        }
    };

    @Override
    @SuppressLint("MissingPermission")
    protected boolean doLoad(String eCpmInfo) {
        traceId = eCpmInfo;
        loadStartTime = System.currentTimeMillis();
        rewardedAd = new com.google.android.gms.ads.rewarded.RewardedAd(activity.getApplicationContext(), adUnitId);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Covers destroy running between the post and the run.
                if(rewardedAd == null){
                    AdLog.log("load with null ad");
                    return;
                }
                rewardedAd.loadAd(new AdRequest.Builder().build(), loadListener);
            }
        });
        return true;
    }

    @Override
    protected boolean doShow(boolean force) {
        if(rewardedAd != null){
            rewardedAd.show(activity, showListener);
            return true;
        }
        return false;
    }

    @Override
    public void destroy() {
        super.destroy();
        // After base cleanup, clearing the reference makes doShow return false until the next
        // doLoad.
        rewardedAd = null;
    }
}
