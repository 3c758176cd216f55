/*
 * Runs GoogleAdProvider as the host would: init, load four ads, show the rewarded one, then reload
 * and destroy. A load with an empty unit id is accepted but fails through the callback with the
 * mapped error. Ads destroyed before the looper runs deliver none of their pending callbacks.
 */
package com.ixtavio.mobad;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ixtavio.mobad.api.banner.BannerAdApi;
import com.ixtavio.mobad.api.interstitial.InterstitialAdApi;
import com.ixtavio.mobad.api.reward.RewardedVideoAdApi;
import com.ixtavio.mobad.google.GoogleAdProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleAdProviderTest {

    @Test
    public void hostLoadsShowsAndDestroysGoogleAds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GoogleAdProvider provider = new GoogleAdProvider();
        // getInitResult reports success even before init is called.
        assertTrue(provider.getInitResult(activity).success);
        provider.init(activity, "1.0", "", "", false);
        HostCallback banner = new HostCallback();
        HostCallback interstitial = new HostCallback();
        HostCallback rewarded = new HostCallback();
        HostCallback noUnit = new HostCallback();
        BannerAdApi bannerAd = provider.createBannerAd(activity, "pos1", "unit1", false, banner);
        InterstitialAdApi interstitialAd = provider.createInterstitialAd(activity, "pos2", "unit2", interstitial);
        RewardedVideoAdApi rewardedAd = provider.createRewardedVideoAd(activity, "pos3", "unit3", false, rewarded);
        RewardedVideoAdApi noUnitAd = provider.createRewardedVideoAd(activity, "pos4", "", false, noUnit);

        assertTrue(bannerAd.load("r1") && interstitialAd.load("r2") && rewardedAd.load("r3") && noUnitAd.load("r4"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("onLoadSuccess"), banner.take());
        assertEquals(asList("onLoadSuccess"), interstitial.take());
        assertEquals(asList("onLoadSuccess"), rewarded.take());
        // -1 with "INVALID REQUEST", as AdErrorMapper gives for code 1 in AdRulesTest.
        assertEquals(asList("onLoadFail(-1,INVALID REQUEST)"), noUnit.take());

        assertTrue(rewardedAd.show());
        shadowOf(Looper.getMainLooper()).idle();
        // Unlike the Facebook sequence: onOpen, a reward with one argument, play complete with 0,
        // then close.
        assertEquals(asList("onOpen", "onReward(1 arg)", "onPlayComplete(0)", "onClose"), rewarded.take());

        // After a show the ads accept a new load; destroying them before the looper runs means
        // none of these loads reports back.
        assertTrue(bannerAd.load("r5") && interstitialAd.load("r6") && rewardedAd.load("r7"));
        bannerAd.destroy();
        interstitialAd.destroy();
        rewardedAd.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(emptyList(), banner.take());
        assertEquals(emptyList(), interstitial.take());
        assertEquals(emptyList(), rewarded.take());
    }
}
