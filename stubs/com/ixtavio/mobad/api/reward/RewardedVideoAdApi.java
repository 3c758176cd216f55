package com.ixtavio.mobad.api.reward;

/**
 * Stand-in for the ad mediation host's rewarded video ad interface (the host that loads the ad adapters as plug-ins
 * is not part of this project), as the host holds a rewarded video.
 */
public interface RewardedVideoAdApi {
    boolean load(String requestId);

    boolean isAdValid();

    boolean show();

    void destroy();
}
