/*
 * Loads and shows rewarded video ads and reports their states to the script side through
 * AdManage.InfoToJs under Constants.AD_REWARD. cerateReward builds a new ad with its listener,
 * stores it in the shared static field and starts loading it. showRewar plays that ad if it has
 * loaded, and otherwise reports a failure and starts a new load. Both methods post their work to
 * the activity's UI thread. Closing a played video also starts a new load, so one ad object is
 * used for each viewing.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.util.Log;

import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;

public class RewardUtis {
    /**
     * Holds the most recently created ad, which showRewar reads; each call to cerateReward
     * replaces it, even if the previous ad is still loading.
     */
    private static RewardVideoAd mRewardVideoAd;

    public static void cerateReward(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every failure callback (play error and both onAdFailed overloads) reports
                // LOAD_STATUS_FAILED, so the script side sees a single failure state whatever the
                // cause.
                mRewardVideoAd = new RewardVideoAd(activity, "YOUR_REWARD_POS_ID", new IRewardVideoAdListener() {
                    @Override
                    public void onLandingPageClose() {
                        Log.d("TAG", "cerateRewar:----------------onLandingPageClose");
                    }

                    @Override
                    public void onLandingPageOpen() {
                        Log.d("TAG", "cerateRewar:----------------onLandingPageOpen");
                    }

                    @Override
                    public void onVideoPlayStart() {
                        Log.d("TAG", "cerateRewar:-----------------onVideoPlayStart");
                    }

                    @Override
                    public void onVideoPlayComplete() {
                        Log.d("TAG", "cerateRewar:-----------------onVideoPlayComplete");
                    }

                    @Override
                    public void onVideoPlayError(String msg) {
                        Log.d("TAG", "showBannerAd:----------------onVideoPlayError" + msg.toString());
                        AdManage.InfoToJs(Constants.AD_REWARD, Constants.LOAD_STATUS_FAILED);
                    }

                    @Override
                    public void onVideoPlayClose(long time) {
                        Log.d("TAG", "cerateRewar:----------------onVideoPlayClose");
                        // Starts loading the next ad as soon as this one is closed, so a later
                        // showRewar call can find a ready ad.
                        cerateReward(activity);
                    }

                    @Override
                    public void onReward(Object... objects) {
                        Log.d("TAG", "cerateRewar:----------------onReward=" + objects.toString());
                        // The reward status is passed to the script side; the ad still showing is
                        // replaced once it closes.
                        AdManage.InfoToJs(Constants.AD_REWARD, Constants.SHOW_AD_USER);
                    }

                    @Override
                    public void onAdFailed(String msg) {
                        Log.d("TAG", "cerateRewar:-----------------onAdFailed" + msg.toString());
                        AdManage.InfoToJs(Constants.AD_REWARD, Constants.LOAD_STATUS_FAILED);
                    }

                    @Override
                    public void onAdSuccess() {
                        Log.d("TAG", "cerateRewar:----------------onAdSuccess");
                        // A successful load is reported so the script side knows a show request
                        // can now succeed.
                        AdManage.InfoToJs(Constants.AD_REWARD, Constants.LOAD_STATUS_SUCCESS);

                    }

                    @Override
                    public void onAdFailed(int code, String msg) {
                        Log.d("TAG", "cerateRewar:-----------------onAdFailed" + msg.toString());
                        AdManage.InfoToJs(Constants.AD_REWARD, Constants.LOAD_STATUS_FAILED);
                    }

                    @Override
                    public void onAdClick(long time) {
                        Log.d("TAG", "cerateRewar:-----------------onAdClick");
                        AdManage.InfoToJs(Constants.AD_REWARD, Constants.SHOW_AD_CLICK);

                    }

                });
                // Sets the fetch timeout to 6000 before loading; a load that does not finish in
                // time is expected to end in a failure callback.
                RewardVideoAdParams mRewardVideoAdParams = new RewardVideoAdParams.Builder().setFetchTimeout(6000L).build();
                mRewardVideoAd.loadAd(mRewardVideoAdParams);
            }
        });
    }

    public static void showRewar(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check covers a call made before cerateReward has ever run; isReady
                // guards against showing an ad that is still loading or has failed.
                if (mRewardVideoAd != null && mRewardVideoAd.isReady()) {
                    mRewardVideoAd.showAd();
                    Log.d("TAG", "showRewardedVideo:showAd");
                } else {
                    Log.d("TAG", "showRewardedVideo:cerateRewar");
                    // Reports failure at once so the script side is not left waiting, then starts
                    // a fresh load for the next attempt.
                    AdManage.InfoToJs(Constants.AD_REWARD, Constants.LOAD_STATUS_FAILED);
                    cerateReward(activity);
                }
            }
        });
    }
}
