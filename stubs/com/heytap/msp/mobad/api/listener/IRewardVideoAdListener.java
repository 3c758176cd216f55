package com.heytap.msp.mobad.api.listener;

/**
 * Stand-in for the mobile ad SDK whose rewarded video RewardUtis loads (a vendor AAR that can't be had here): the
 * rewarded video ad's listener.
 */
public interface IRewardVideoAdListener {
    void onAdSuccess();

    void onAdFailed(String msg);

    void onAdFailed(int code, String msg);

    void onAdClick(long time);

    void onLandingPageOpen();

    void onLandingPageClose();

    void onVideoPlayStart();

    void onVideoPlayComplete();

    void onVideoPlayError(String msg);

    void onVideoPlayClose(long time);

    void onReward(Object... args);
}
