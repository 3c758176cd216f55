package com.ixtavio.mobad.base;

import com.ixtavio.mobad.api.interstitial.InterstitialAdApi;
import com.ixtavio.mobad.api.interstitial.InterstitialAdCallback;

/**
 * Stand-in for the ad mediation host's interstitial ad base (the host that loads the ad adapters as plug-ins is not
 * part of this project): the adapter's notify calls reach the host's callback.
 */
public abstract class InterstitialAdBase extends AdBase implements InterstitialAdApi {
    private final InterstitialAdCallback callback;

    public InterstitialAdBase(int loadTimeout, InterstitialAdCallback callback) {
        super(loadTimeout);
        this.callback = callback;
    }

    protected void notifyLoadSuccess() {
        if (endLoad(LOADED)) {
            callback.onLoadSuccess();
        }
    }

    @Override
    protected void notifyLoadFail(int code, String msg) {
        if (endLoad(FAILED)) {
            callback.onLoadFail(code, msg);
        }
    }

    protected void notifyShow() {
        if (!isDestroyed()) {
            callback.onShow();
        }
    }

    protected void notifyClick() {
        if (!isDestroyed()) {
            callback.onClick();
        }
    }

    protected void notifyExpose() {
        if (!isDestroyed()) {
            callback.onExpose();
        }
    }

    protected void notifyClose() {
        if (!isDestroyed()) {
            callback.onClose();
        }
    }
}
