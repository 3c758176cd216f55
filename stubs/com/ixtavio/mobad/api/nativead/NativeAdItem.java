package com.ixtavio.mobad.api.nativead;

/**
 * Stand-in for the ad mediation host's native ad item (the host that loads the ad adapters as plug-ins is not part
 * of this project): one loaded native ad, released by the host when done.
 */
public interface NativeAdItem {
    void release();
}
