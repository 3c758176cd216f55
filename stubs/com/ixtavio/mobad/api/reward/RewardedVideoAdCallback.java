package com.ixtavio.mobad.api.reward;

/**
 * Stand-in for the ad mediation host's rewarded video ad callback (the host that loads the ad adapters as plug-ins
 * is not part of this project), which the host implements.
 */
public interface RewardedVideoAdCallback {
    void onLoadSuccess();

    void onLoadFail(int code, String msg);

    void onOpen();

    void onClick(long time);

    void onExpose();

    void onVideoStart();

    void onVideoComplete();

    void onPlayComplete(long time);

    void onVideoClose(long time);

    void onReward(Object... args);

    void onClose();
}
