package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for the Google Mobile Ads SDK (served only on Google's own Maven, not on Maven Central, which the build uses):
 * the reward a user earned by watching a rewarded ad.
 */
public class RewardItem {
}
