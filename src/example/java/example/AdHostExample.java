/*
 * Drives two ad adapters, GoogleAdProvider and FacebookAdFactory, the way a mediation host would
 * under Robolectric. It asks each adapter for its init result, creates banner, interstitial,
 * rewarded and native template ads, then loads, shows and destroys them. Each ad built with a
 * callback gets its own HostCallback, filed under a readable label. deliver idles the main looper
 * and then prints each label's events, so the output is grouped by step.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ixtavio.mobad.HostCallback;
import com.ixtavio.mobad.api.IAdFactorySpi;
import com.ixtavio.mobad.api.banner.BannerAdApi;
import com.ixtavio.mobad.api.interstitial.InterstitialAdApi;
import com.ixtavio.mobad.api.nativead.NativeTemplateAdApi;
import com.ixtavio.mobad.api.reward.RewardedVideoAdApi;
import com.ixtavio.mobad.facebook.FacebookAdFactory;
import com.ixtavio.mobad.google.GoogleAdProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the ad mediation host over the Google and Facebook adapters (the SDKs are the stand-ins in stubs/): starts
 * each network, creates its ads, loads, shows and destroys them, and prints what each ad calls back, with the
 * adapters' log and stats lines.
 */
@RunWith(RobolectricTestRunner.class)
public class AdHostExample {
    /**
     * Maps each label to its callback. LinkedHashMap keeps creation order, so deliver lists ads in
     * the order they were made, and a reused label replaces the earlier callback.
     */
    private final Map<String, HostCallback> callbacks = new LinkedHashMap<>();

    /**
     * Makes a fresh callback for one ad and files it under the label before handing it to the
     * create call, so deliver can find it later.
     */
    private HostCallback callback(String ad) {
        HostCallback callback = new HostCallback();
        callbacks.put(ad, callback);
        return callback;
    }

    /** Lets the main looper deliver what the SDKs answered (the adapters' log and stats lines show as they come),
     * then prints each ad's callbacks. */
    private void deliver(String step) {
        System.out.println("-- " + step);
        // Runs the tasks queued on the main looper, so answers posted there reach the callbacks
        // before their events are read below.
        shadowOf(Looper.getMainLooper()).idle();
        for (Map.Entry<String, HostCallback> entry : callbacks.entrySet()) {
            List<String> events = entry.getValue().take();
            // An ad whose list comes back empty prints nothing, which keeps each step's output to
            // the ads that reported something.
            if (!events.isEmpty()) {
                System.out.println("   " + entry.getKey() + ": " + events);
            }
        }
    }

    private static void print(String what, IAdFactorySpi.InitResult result) {
        System.out.println(what + ": success=" + result.success + " message='" + result.message + "'");
    }

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ShadowLog.stream = System.out;
        GoogleAdProvider google = new GoogleAdProvider();
        print("google getInitResult (manifest app id)", google.getInitResult(activity));
        google.init(activity, "1.0", "", "", false);
        BannerAdApi banner = google.createBannerAd(activity, "pos1", "gg-banner", false, callback("google banner"));
        InterstitialAdApi interstitial = google.createInterstitialAd(activity, "pos2", "gg-interstitial",
                callback("google interstitial"));
        RewardedVideoAdApi rewarded = google.createRewardedVideoAd(activity, "pos3", "gg-rewarded", false,
                callback("google rewarded"));
        // Same rewarded call with an empty unit id, to show how the adapter reports a unit it
        // cannot use.
        RewardedVideoAdApi noUnit = google.createRewardedVideoAd(activity, "pos4", "", false,
                callback("google rewarded, empty unit id"));
        // Passes a null callback, and string concatenation prints whatever the adapter returns for
        // a native template request, null included.
        System.out.println("google native template: " + google.createNativeTemplateAd(activity, null, "pos5", "u", null));
        banner.load("req1");
        interstitial.load("req2");
        rewarded.load("req3");
        noUnit.load("req4");
        // All four loads are issued before the looper runs, so their answers show up together
        // under this step.
        deliver("google load");
        System.out.println("google rewarded valid=" + rewarded.isAdValid() + ", show=" + rewarded.show());
        deliver("google rewarded show");
        // Two more loads are followed at once by destroy, all before the looper runs, so the next
        // step shows what reaches the callbacks when answers come after destroy.
        banner.load("req5");
        rewarded.load("req6");
        banner.destroy();
        interstitial.destroy();
        rewarded.destroy();
        deliver("google load, destroyed before the answer");
        System.out.println("google load after destroy: " + banner.load("req7"));
        callbacks.clear();

        FacebookAdFactory facebook = new FacebookAdFactory();
        print("facebook getInitResult", facebook.getInitResult(activity));
        // Created and loaded before init; only its callback is kept, and the next step prints it.
        facebook.createBannerAd(activity, "slot1", "fb-banner", false, callback("facebook banner before init"))
                .load("req8");
        System.out.println("facebook interstitial before init: "
                + facebook.createInterstitialAd(activity, "slot2", "fb-interstitial", null));
        deliver("facebook load before init");
        // init comes after the pre-init attempts, and the next step shows what the earlier
        // callbacks receive once init has run.
        facebook.init(activity, "app", "", "", false);
        deliver("facebook init");
        BannerAdApi fbBanner = facebook.createBannerAd(activity, "slot1", "fb-banner", false,
                callback("facebook banner"));
        InterstitialAdApi fbInterstitial = facebook.createInterstitialAd(activity, "slot2", "fb-interstitial",
                callback("facebook interstitial"));
        NativeTemplateAdApi fbNative = facebook.createNativeTemplateAd(activity, null, "slot3", "fb-native",
                callback("facebook native template"));
        RewardedVideoAdApi fbRewarded = facebook.createRewardedVideoAd(activity, "slot4", "fb-rewarded", false,
                callback("facebook rewarded"));
        RewardedVideoAdApi fbNoPlacement = facebook.createRewardedVideoAd(activity, "slot5", "", false,
                callback("facebook rewarded, empty placement id"));
        fbBanner.load("req9");
        fbInterstitial.load("req10");
        fbNative.load("req11");
        fbRewarded.load("req12");
        fbNoPlacement.load("req13");
        deliver("facebook load");
        System.out.println("facebook banner view: " + fbBanner.getAdView().getClass().getName());
        System.out.println("facebook rewarded valid=" + fbRewarded.isAdValid() + ", show=" + fbRewarded.show());
        deliver("facebook rewarded show");
        fbBanner.destroy();
        fbInterstitial.destroy();
        fbNative.destroy();
        fbRewarded.destroy();
        // Validity and a new load are read right after destroy, before the looper runs.
        System.out.println("facebook valid after destroy: " + fbBanner.isAdValid() + " " + fbRewarded.isAdValid()
                + ", load after destroy: " + fbRewarded.load("req14"));
        deliver("facebook destroyed");
        // Detaches stdout from Robolectric's log stream so other tests do not inherit it.
        ShadowLog.stream = null;
    }
}
