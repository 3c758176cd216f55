/*
 * Wraps an adaptive anchored banner view from the Mobile Ads SDK behind the host's BannerAdBase
 * contract. The constructor builds the view, its listener and a reusable request once. doLoad
 * records a trace id and start time, then starts the load on the main thread. The listener reports
 * load success, load failure and opens to AdStatsReporter, with the elapsed time since that start,
 * and forwards them through the base notify methods. destroy releases the view, after which a load
 * only logs and returns.
 */
package com.ixtavio.mobad.google;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.ixtavio.mobad.api.banner.BannerAdCallback;
import com.ixtavio.mobad.base.BannerAdBase;
import com.ixtavio.mobad.service.stats.AdStatsReporter;

public class BannerAd extends BannerAdBase {

    private String posId;
    private Context context;
    private Handler handler;
    private String adUnitId;
    private AdView bannerView;
    private AdRequest adRequest;

    /**
     * Set in doLoad and read by the listener to compute load latency in milliseconds; a later
     * doLoad overwrites it.
     */
    private long loadStartTime;
    /**
     * Holds the eCpmInfo passed to doLoad, which is reported to stats as the trace id for every
     * event of that load.
     */
    private String traceId;

    // set after the first open, reset on each successful load
    private volatile boolean opened = false;

    public BannerAd(Context context, String posId, String adUnitId, int timeouts, BannerAdCallback callback){
        super(timeouts, callback);
        this.context = context;
        this.posId = posId;
        this.adUnitId = adUnitId;
        // Bound to the main looper so runOnMainThread can hand SDK calls to the main thread from
        // any caller.
        this.handler = new Handler(Looper.getMainLooper());
        setupBanner();
    }

    /**
     * Runs inline when already on the main thread, otherwise posts, so the runnable may run after
     * the caller has returned.
     */
    private void runOnMainThread(Runnable runnable){
        if(Looper.myLooper() == Looper.getMainLooper()){
            runnable.run();
        }else {
            handler.post(runnable);
        }
    }

    private void setupBanner(){
        bannerView = new AdView(context);
        bannerView.setAdSize(createAdSize());
        bannerView.setAdUnitId(adUnitId);
        bannerView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    AdLog.log("BannerAd onAdLoaded");
                    AdStatsReporter.getInstance().reportLoadSuccess(posId, "gg", traceId,
                        System.currentTimeMillis() - loadStartTime);
                    // Clearing the flag here makes the next open after a fresh load count as a
                    // first click.
                    opened = false;
                    notifyLoadSuccess();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    AdLog.logLoadError("BannerAd onAdFailedToLoad", error);
                    AdStatsReporter.getInstance().reportLoadFail(posId, "gg", traceId, error.getCode(),
                            System.currentTimeMillis() - loadStartTime);
                    // Stats receive the raw SDK code, while the host callback receives the mapped
                    // code -1 and a label.
                    ErrorInfo errorInfo = AdErrorMapper.mapErrorCode(error.getCode());
                    notifyLoadFail(errorInfo.code, errorInfo.message);
                }

                @Override
                public void onAdOpened() {
                    AdLog.log("BannerAd onAdOpened");
                    // The last argument is true only for the first open since the latest load;
                    // later opens of the same load pass false.
                    AdStatsReporter.getInstance().reportClick(posId, "gg", traceId, "1", "", !opened);
                    opened = true;
                    notifyOpen();
                }

                @Override
                public void onAdClosed() {
                    AdLog.log("BannerAd onAdClosed");
                }

                @Override
                public void onAdLeftApplication() {
                    AdLog.log("BannerAd onAdLeftApplication");
                }

                @Override
                public void onAdClicked() {
                    AdLog.log("BannerAd onAdClicked");
                }

                @Override
                public void onAdImpression() {
                    AdLog.log("BannerAd onAdImpression");
                }
            });
        // Built once and reused by every doLoad.
        adRequest = new AdRequest.Builder().build();
    }

    /**
     * The adaptive size takes width in density-independent units, so pixel width is divided by
     * density and truncated; for example, 1080 px at density 2.75 gives 392.
     */
    private AdSize createAdSize(){
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    @Override
    public int getMode() {
        return 0;
    }

    @Override
    public View getAdView() {
        return bannerView;
    }

    @Override
    protected boolean doLoad(String eCpmInfo) {
        traceId = eCpmInfo;
        loadStartTime = System.currentTimeMillis();
        runOnMainThread(new Runnable() {
            @Override
            @SuppressLint("MissingPermission")
            public void run() {
                // Covers destroy running between the post and the run.
                if(bannerView == null){
                    AdLog.log("load with null ad");
                    return;
                }
                bannerView.loadAd(adRequest);
            }
        });
        return true;
    }

    @Override
    public void setAdSize(int width, int height) {
    }

    @Override
    public void destroy() {
        // Base cleanup runs first, then the SDK view is destroyed and cleared, so later loads stop
        // at the null check.
        super.destroy();
        if(bannerView != null){
            bannerView.destroy();
            bannerView = null;
        }
    }
}
