/*
 * Banner view loading through AdLoader without network; the constructor ignores adSize, which sets
 * the banner size in the real SDK.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the Facebook Audience Network SDK (an AAR that needs Facebook's servers): the banner view. A load answers as AdLoader says.
 */
public class AdView extends FrameLayout implements Ad {
    private final AdLoader<AdListener> loader;

    public static class AdViewLoadConfig extends LoadAdConfig<AdListener> {
        AdViewLoadConfig(AdListener listener) {
            super(listener);
        }

        public static class Builder {
            private AdListener listener;

            public Builder withAdListener(AdListener listener) {
                this.listener = listener;
                return this;
            }

            public AdViewLoadConfig build() {
                return new AdViewLoadConfig(listener);
            }
        }
    }

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        loader = new AdLoader<>(this, placementId);
    }

    public AdViewLoadConfig.Builder buildLoadAdConfig() {
        return new AdViewLoadConfig.Builder();
    }

    public void loadAd(AdViewLoadConfig config) {
        loader.load(config.listener);
    }

    public boolean isAdInvalidated() {
        return loader.isAdInvalidated();
    }

    public void destroy() {
        loader.destroy();
    }
}
