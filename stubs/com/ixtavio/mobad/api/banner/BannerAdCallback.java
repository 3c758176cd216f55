package com.ixtavio.mobad.api.banner;

/**
 * Stand-in for the ad mediation host's banner ad callback (the host that loads the ad adapters as plug-ins is not
 * part of this project), which the host implements.
 */
public interface BannerAdCallback {
    void onLoadSuccess();

    void onLoadFail(int code, String msg);

    void onOpen();

    void onClick();

    void onExpose();
}
