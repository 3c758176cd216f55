package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK (an AAR that needs Facebook's servers): a banner size.
 */
public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}
