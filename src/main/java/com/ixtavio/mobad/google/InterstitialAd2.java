package com.ixtavio.mobad.google;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.f_2;
import com.google.android.gms.ads.m;
import com.google.android.gms.ads.n;
import com.ixtavio.mobad.api.interstitial.InterstitialAdCallback;
import com.ixtavio.mobad.base.InterstitialAdBase;
import com.ixtavio.mobad.service.stats.AdStatsReporter;

/**
 * Unlike the banner, a new interstitial object and listener are built on every load, so callbacks
 * and flags follow the newest load.
 */
public class InterstitialAd2 extends InterstitialAdBase {

    private String posId;
    private Context context;
    private Handler handler;
    private m interstitialAd;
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
        this.handler = new Handler(context.getMainLooper());
    }

    private void runOnMainThread(Runnable runnable){
        if(Looper.myLooper() == Looper.getMainLooper()){
            runnable.run();
        }else {
            handler.post(runnable);
        }
    }

    private void setupInterstitial(){
        interstitialAd = new m(context);
        interstitialAd.f(adUnitId);
        interstitialAd.c(new f_2() {
                @Override
                public void a() {
                    AdLog.log("InterstitialAd onAdLoaded");
                    // Both flags reset so the first show and first click of this load are reported
                    // as first-time.
                    opened = false;
                    clicked = false;
                    AdStatsReporter.getInstance().reportLoadSuccess(posId, "gg", traceId, System.currentTimeMillis() - loadStartTime);
                    notifyLoadSuccess();
                }

                @Override
                public void a(n error) {
                    AdLog.logLoadError("InterstitialAd onAdFailedToLoad", error);
                    AdStatsReporter.getInstance().reportLoadFail(posId, "gg", traceId, error.a(), System.currentTimeMillis() - loadStartTime);
                    ErrorInfo errorInfo = AdErrorMapper.mapErrorCode(error.a());
                    notifyLoadFail(errorInfo.code, errorInfo.message);
                }

                @Override
                public void b() {
                    AdLog.log("InterstitialAd onAdOpened");
                    // The first-time flag is true only before the first open since the last
                    // successful load.
                    AdStatsReporter.getInstance().reportShow(posId, "gg", traceId, !opened);
                    opened = true;
                    notifyShow();
                }

                @Override
                public void c() {
                    AdLog.log("InterstitialAd onAdClosed");
                    AdStatsReporter.getInstance().reportClose(posId, "gg", traceId);
                    notifyClose();
                }

                @Override
                public void d() {
                    AdLog.log("InterstitialAd onAdLeftApplication");
                }

                @Override
                public void e() {
                    AdLog.log("InterstitialAd onAdClicked");
                    // The first-time flag is true only before the first click since the last
                    // successful load.
                    AdStatsReporter.getInstance().reportClick(posId, "gg", traceId, "1", "", !clicked);
                    clicked = true;
                    notifyClick();
                }

                @Override
                public void f() {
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
        // Built on the calling thread before the post, so the posted task sees this object unless
        // destroy runs in between.
        setupInterstitial();
        runOnMainThread(new Runnable() {
            @Override
            @SuppressLint("MissingPermission")
            public void run() {
                if(interstitialAd == null){
                    AdLog.log("load with null ad");
                    return;
                }
                interstitialAd.b(new AdRequest.Builder().g());
            }
        });
        return true;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Dropping the reference makes a still-posted load task log and return.
        interstitialAd = null;
    }
}
