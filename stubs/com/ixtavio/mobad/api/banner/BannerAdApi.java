package com.ixtavio.mobad.api.banner;

import android.view.View;

/**
 * Stand-in for the ad mediation host's banner ad interface (the host that loads the ad adapters as plug-ins is not
 * part of this project), as the host holds a banner.
 */
public interface BannerAdApi {
    boolean load(String requestId);

    boolean isAdValid();

    View getAdView();

    void setAdSize(int width, int height);

    void destroy();
}
