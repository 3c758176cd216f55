package com.ixtavio.mobad.base;

import com.ixtavio.mobad.api.banner.BannerAdApi;
import com.ixtavio.mobad.api.banner.BannerAdCallback;

/**
 * Stand-in for the ad mediation host's banner ad base (the host that loads the ad adapters as plug-ins is not part
 * of this project): the adapter's notify calls reach the host's callback.
 */
public abstract class BannerAdBase extends AdBase implements BannerAdApi {
    private final BannerAdCallback callback;

    public BannerAdBase(int loadTimeout, BannerAdCallback callback) {
        super(loadTimeout);
        this.callback = callback;
    }

    public BannerAdBase(BannerAdCallback callback) {
        this(0, callback);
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

    protected void notifyOpen() {
        if (!isDestroyed()) {
            callback.onOpen();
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
}
