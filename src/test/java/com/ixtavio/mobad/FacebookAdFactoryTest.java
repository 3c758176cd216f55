/*
 * Runs FacebookAdFactory as the host would, before and after init. Before init, banner and
 * rewarded loads are accepted but each then fails with a not-initialized message, while
 * interstitial and native creation give null. After init, every ad type loads and reports success,
 * an empty placement fails, and showing the rewarded ad gives its full event sequence. Results
 * come through HostCallback once the main looper is idled.
 */
package com.ixtavio.mobad;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ixtavio.mobad.api.banner.BannerAdApi;
import com.ixtavio.mobad.api.interstitial.InterstitialAdApi;
import com.ixtavio.mobad.api.nativead.NativeTemplateAdApi;
import com.ixtavio.mobad.api.reward.RewardedVideoAdApi;
import com.ixtavio.mobad.facebook.FacebookAdFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The only test that starts the Facebook SDK: its init state lasts for the rest of the run. */
@RunWith(RobolectricTestRunner.class)
public class FacebookAdFactoryTest {

    @Test
    public void hostLoadsAndShowsFacebookAdsOnceInitialized() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FacebookAdFactory factory = new FacebookAdFactory();
        HostCallback early = new HostCallback();
        // load returns true even before init; the failure comes later, through the callback.
        assertTrue(factory.createBannerAd(activity, "slot1", "placement1", false, early).load("r1"));
        assertTrue(factory.createRewardedVideoAd(activity, "slot2", "placement2", false, early).load("r2"));
        assertNull(factory.createInterstitialAd(activity, "slot3", "placement3", early));
        assertNull(factory.createNativeTemplateAd(activity, null, "slot4", "placement4", early));
        shadowOf(Looper.getMainLooper()).idle();
        // One failure for each accepted load, both delivered to the shared early callback once the
        // looper runs.
        assertEquals(asList("onLoadFail(-1,had not init success)", "onLoadFail(-1,had not init success)"),
                early.take());

        factory.init(activity, "app", "", "", false);
        // Idles so that init has finished before any ad is created.
        shadowOf(Looper.getMainLooper()).idle();
        HostCallback banner = new HostCallback();
        HostCallback interstitial = new HostCallback();
        HostCallback nativeTemplate = new HostCallback();
        HostCallback rewarded = new HostCallback();
        HostCallback noPlacement = new HostCallback();
        BannerAdApi bannerAd = factory.createBannerAd(activity, "slot1", "placement1", false, banner);
        InterstitialAdApi interstitialAd = factory.createInterstitialAd(activity, "slot3", "placement3", interstitial);
        NativeTemplateAdApi nativeAd = factory.createNativeTemplateAd(activity, null, "slot4", "placement4",
                nativeTemplate);
        RewardedVideoAdApi rewardedAd = factory.createRewardedVideoAd(activity, "slot2", "placement2", false, rewarded);
        // The placement id is empty; load still returns true and the failure comes through the
        // callback.
        RewardedVideoAdApi noPlacementAd = factory.createRewardedVideoAd(activity, "slot5", "", false, noPlacement);
        // && stops at the first false, so a refused load would leave the later ads never loaded.
        assertTrue(bannerAd.load("r3") && interstitialAd.load("r4") && nativeAd.load("r5") && rewardedAd.load("r6")
                && noPlacementAd.load("r7"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("onLoadSuccess"), banner.take());
        assertEquals(asList("onLoadSuccess"), interstitial.take());
        assertEquals(asList("onLoadSuccess(1 item)"), nativeTemplate.take());
        assertEquals(asList("onLoadSuccess"), rewarded.take());
        // 11003 is the host code that mapErrorCode(1002) gives in AdRulesTest.
        assertEquals(asList("onLoadFail(11003,placement id is empty)"), noPlacement.take());

        assertTrue(rewardedAd.show());
        shadowOf(Looper.getMainLooper()).idle();
        // The order a rewarded show reports in: expose, video start and complete, a reward with no
        // arguments, video close with 0, then close.
        assertEquals(asList("onExpose", "onVideoStart", "onVideoComplete", "onReward(0 arg)", "onVideoClose(0)",
                "onClose"), rewarded.take());
    }
}
