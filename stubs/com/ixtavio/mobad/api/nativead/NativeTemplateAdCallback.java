package com.ixtavio.mobad.api.nativead;

import java.util.List;

/**
 * Stand-in for the ad mediation host's native template ad callback (the host that loads the ad adapters as plug-ins
 * is not part of this project), which the host implements.
 */
public interface NativeTemplateAdCallback {
    void onLoadSuccess(List<NativeAdItem> items);

    void onLoadFail(int code, String msg);

    void onClick(NativeAdItem item);

    void onExpose(NativeAdItem item);
}
