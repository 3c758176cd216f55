package com.ixtavio.mobad.google;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.n;
import com.google.android.gms.ads.e.b_2;
import com.google.android.gms.ads.e.c_2;
import com.google.android.gms.ads.e.d_2;
import com.ixtavio.mobad.api.reward.RewardedVideoAdCallback;
import com.ixtavio.mobad.base.RewardedVideoAdBase;
import com.ixtavio.mobad.service.stats.AdStatsReporter;

/**
 * Keeps the Activity given at creation for showing; loading uses only the application context.
 */
public class RewardedAd extends RewardedVideoAdBase {

    private String posId;
    private Handler handler;
    private Activity activity;
    private b_2 rewardedAd;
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
     * Both outcomes mark the load finished before stats and notifications go out.
     */
    private d_2 loadListener = new d_2() {
        @Override
        public void a() {
            AdLog.log("RewardedAd onRewardedAdLoaded");
            markLoadFinished();
            AdStatsReporter.getInstance().reportLoadSuccess(posId, "gg", traceId, System.currentTimeMillis() - loadStartTime);
            notifyLoadSuccess();
        }

        @Override
        public void a(n adError) {
            AdLog.logLoadError("RewardedAd onRewardedAdFailedToLoad", adError);
            markLoadFinished();
            ErrorInfo errorInfo = AdErrorMapper.mapErrorCode(adError.a());
            AdStatsReporter.getInstance().reportLoadFail(posId, "gg", traceId, adError.a(), System.currentTimeMillis() - loadStartTime);
            notifyLoadFail(errorInfo.code, errorInfo.message);
        }
    };

    private c_2 showListener = new c_2() {
        @Override
        public void a() {
            AdLog.log("RewardedAd onRewardedAdOpened");
            // The first-time flag is always true here, since no opened state is tracked.
            AdStatsReporter.getInstance().reportShow(posId, "gg", traceId, true);
            notifyOpen();
        }

        @Override
        public void a(com.google.android.gms.ads.b_2 adError) {
            // A show failure ends the show as a close, so the host stops waiting for it.
            AdLog.logAdError("RewardedAd onRewardedAdFailedToShow", adError);
            notifyClose();
        }

        @Override
        public void a(com.google.android.gms.ads.e.a reward) {
            AdLog.log("RewardedAd onUserEarnedReward");
            notifyReward(new Object[]{reward});
        }

        @Override
        public void b() {
            AdLog.log("RewardedAd onRewardedAdClosed");
            AdStatsReporter.getInstance().reportClose(posId, "gg", traceId);
            // Closing always reports play complete with 0 first, then close, whether or not a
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
        // A fresh object per load, so an earlier load's listener state does not carry over.
        rewardedAd = new b_2(activity.getApplicationContext(), adUnitId);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(rewardedAd == null){
                    AdLog.log("load with null ad");
                    return;
                }
                rewardedAd.b(new AdRequest.Builder().g(), loadListener);
            }
        });
        return true;
    }

    @Override
    protected boolean doShow(boolean force) {
        if(rewardedAd != null){
            rewardedAd.a(activity, showListener);
            return true;
        }
        return false;
    }

    @Override
    public void destroy() {
        super.destroy();
        rewardedAd = null;
    }
}
