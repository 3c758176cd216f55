package com.ixtavio.mobad.base;

import com.ixtavio.mobad.api.nativead.NativeAdItem;
import com.ixtavio.mobad.api.nativead.NativeTemplateAdApi;
import com.ixtavio.mobad.api.nativead.NativeTemplateAdCallback;

import java.util.List;

/**
 * Stand-in for the ad mediation host's native template ad base (the host that loads the ad adapters as plug-ins is
 * not part of this project): the adapter's notify calls reach the host's callback.
 */
public abstract class NativeTemplateAdBase extends AdBase implements NativeTemplateAdApi {
    private final NativeTemplateAdCallback callback;

    public NativeTemplateAdBase(NativeTemplateAdCallback callback) {
        super(0);
        this.callback = callback;
    }

    protected void notifyLoadSuccess(List<NativeAdItem> items) {
        if (endLoad(LOADED)) {
            callback.onLoadSuccess(items);
        }
    }

    @Override
    protected void notifyLoadFail(int code, String msg) {
        if (endLoad(FAILED)) {
            callback.onLoadFail(code, msg);
        }
    }

    protected void notifyClick(NativeAdItem item) {
        if (!isDestroyed()) {
            callback.onClick(item);
        }
    }

    protected void notifyExpose(NativeAdItem item) {
        if (!isDestroyed()) {
            callback.onExpose(item);
        }
    }
}
