package com.ixtavio.mobad.api.nativead;

/**
 * Stand-in for the ad mediation host's native template ad interface (the host that loads the ad adapters as plug-ins
 * is not part of this project), as the host holds a native template ad.
 */
public interface NativeTemplateAdApi {
    boolean load(String requestId);

    boolean isAdValid();

    void destroy();
}
