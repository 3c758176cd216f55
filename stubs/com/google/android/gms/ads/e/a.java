package com.google.android.gms.ads.e;

/**
 * Stand-in for the Google Mobile Ads SDK (on Google's own Maven, which this machine cannot reach), under the
 * obfuscated name the adapters use: the reward a user earned by watching a rewarded ad.
 */
public class a {
}
