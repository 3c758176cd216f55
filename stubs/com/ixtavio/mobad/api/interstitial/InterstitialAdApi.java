package com.ixtavio.mobad.api.interstitial;

/**
 * Stand-in for the ad mediation host's interstitial ad interface (the host that loads the ad adapters as plug-ins is
 * not part of this project), as the host holds an interstitial.
 */
public interface InterstitialAdApi {
    boolean load(String requestId);

    boolean isAdValid();

    void destroy();
}
