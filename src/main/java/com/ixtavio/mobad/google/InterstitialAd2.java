/*
 * Wraps the Mobile Ads SDK InterstitialAd behind InterstitialAdBase. Each doLoad creates a fresh
 * SDK ad object with its listener, records a trace id and start time, and starts the load on the
 * main thread. The listener turns SDK load results, opens, clicks and closes into AdStatsReporter
 * calls and base notify callbacks. It uses the opened and clicked flags to mark the first
 * occurrence of each event per load. destroy drops the ad reference, so a load that is already
 * posted only logs and stops.
 */
package com.ixtavio.mobad.google;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.ixtavio.mobad.api.interstitial.InterstitialAdCallback;
import com.ixtavio.mobad.base.InterstitialAdBase;
import com.ixtavio.mobad.service.stats.AdStatsReporter;

public class InterstitialAd2 extends InterstitialAdBase {

    private String posId;
    private Context context;
    private Handler handler;
    private InterstitialAd interstitialAd;
    private String adUnitId;

    private long loadStartTime;
    private String traceId;

    // set after the first open / first click, reset on each successful load
    private volatile boolean opened = false;
    private volatile boolean clicked = false;

    public InterstitialAd2(Context c, String posId, String adUnitId, int timeouts, InterstitialAdCallback callback){
        super(timeouts, callback);
        context = c;
        this.posId = posId;
        this.adUnitId = adUnitId;
        // Gets the main looper through the context; runOnMainThread compares against
        // Looper.getMainLooper(), which is the same looper.
        this.handler = new Handler(context.getMainLooper());
    }

    private void runOnMainThread(Runnable runnable){
        if(Looper.myLooper() == Looper.getMainLooper()){
            runnable.run();
        }else {
            handler.post(runnable);
        }
    }

    /**
     * Called from doLoad rather than the constructor, so every load replaces the previous SDK
     * object and builds a new listener.
     */
    private void setupInterstitial(){
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    AdLog.log("InterstitialAd onAdLoaded");
                    // Both flags are reset so that the next open and the next click after this
                    // load count as first events.
                    opened = false;
                    clicked = false;
                    AdStatsReporter.getInstance().reportLoadSuccess(posId, "gg", traceId, System.currentTimeMillis() - loadStartTime);
                    notifyLoadSuccess();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    AdLog.logLoadError("InterstitialAd onAdFailedToLoad", error);
                    AdStatsReporter.getInstance().reportLoadFail(posId, "gg", traceId, error.getCode(), System.currentTimeMillis() - loadStartTime);
                    // Stats receive the raw SDK code, while the host receives code -1 and the
                    // mapped label.
                    ErrorInfo errorInfo = AdErrorMapper.mapErrorCode(error.getCode());
                    notifyLoadFail(errorInfo.code, errorInfo.message);
                }

                @Override
                public void onAdOpened() {
                    AdLog.log("InterstitialAd onAdOpened");
                    // True only on the first open since the latest load.
                    AdStatsReporter.getInstance().reportShow(posId, "gg", traceId, !opened);
                    opened = true;
                    notifyShow();
                }

                @Override
                public void onAdClosed() {
                    AdLog.log("InterstitialAd onAdClosed");
                    // Closes carry no first-time flag, so each close is reported the same way.
                    AdStatsReporter.getInstance().reportClose(posId, "gg", traceId);
                    notifyClose();
                }

                @Override
                public void onAdLeftApplication() {
                    AdLog.log("InterstitialAd onAdLeftApplication");
                }

                @Override
                public void onAdClicked() {
                    AdLog.log("InterstitialAd onAdClicked");
                    // The click flag is tracked apart from opens, so one load can report both a
                    // first open and a first click.
                    AdStatsReporter.getInstance().reportClick(posId, "gg", traceId, "1", "", !clicked);
                    clicked = true;
                    notifyClick();
                }

                @Override
                public void onAdImpression() {
                    AdLog.log("InterstitialAd onAdImpression");
                }
            });
    }

    @Override
    public int getMode() {
        return 0;
    }

    @Override
    protected boolean doLoad(String eCpmInfo){
        traceId = eCpmInfo;
        loadStartTime = System.currentTimeMillis();
        setupInterstitial();
        runOnMainThread(new Runnable() {
            @Override
            @SuppressLint("MissingPermission")
            public void run() {
                // Covers destroy running between the post and the run.
                if(interstitialAd == null){
                    AdLog.log("load with null ad");
                    return;
                }
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        return true;
    }

    @Override
    public void destroy() {
        // Only drops the reference; a later doLoad builds a new ad object through
        // setupInterstitial.
        super.destroy();
        interstitialAd = null;
    }
}
