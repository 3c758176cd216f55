package com.ixtavio.mobad.api.interstitial;

/**
 * Stand-in for the ad mediation host's interstitial ad callback (the host that loads the ad adapters as plug-ins is
 * not part of this project), which the host implements.
 */
public interface InterstitialAdCallback {
    void onLoadSuccess();

    void onLoadFail(int code, String msg);

    void onShow();

    void onClick();

    void onExpose();

    void onClose();
}
