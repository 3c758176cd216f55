/*
 * Checks rules the ad adapters keep toward the host. A rewarded ad is valid and showable only
 * after its load finishes and until one show, and a second load while one is pending is refused.
 * SDK error codes map to host codes, and a destroyed banner refuses to load and reports nothing.
 * Callbacks arrive through the main looper, so the checks idle it before reading results.
 */
package com.ixtavio.mobad;

import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ixtavio.mobad.api.banner.BannerAdApi;
import com.ixtavio.mobad.api.reward.RewardedVideoAdApi;
import com.ixtavio.mobad.facebook.ErrorCodes;
import com.ixtavio.mobad.facebook.FacebookAdFactory;
import com.ixtavio.mobad.google.AdErrorMapper;
import com.ixtavio.mobad.google.ErrorInfo;
import com.ixtavio.mobad.google.GoogleAdProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the ad jobs rest on, through the adapters as the host calls them. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void onlyALoadedAdIsValidAndShowsOnce() {
        GoogleAdProvider provider = new GoogleAdProvider();
        provider.init(activity, "1.0", "", "", false);
        RewardedVideoAdApi ad = provider.createRewardedVideoAd(activity, "pos", "unit", false, new HostCallback());
        assertFalse(ad.isAdValid());
        assertFalse(ad.show());
        assertTrue(ad.load("r1"));
        // The first load has not finished yet, since the looper has not run, so a second load is
        // refused.
        assertFalse(ad.load("r2"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ad.isAdValid());
        assertTrue(ad.show());
        // One show uses the ad up: it is no longer valid and a second show fails.
        assertFalse(ad.isAdValid());
        assertFalse(ad.show());
    }

    @Test
    public void sdkErrorsMapToHostCodes() {
        // FacebookAdFactory's code 1002 maps to 11003, and an unmapped code such as 1001 gives -1.
        assertEquals(11003, ErrorCodes.mapErrorCode(1002));
        assertEquals(-1, ErrorCodes.mapErrorCode(1001));
        int[] codes = {8, 0, 1, 3, 2, 99};
        String[] messages = {"APP ID MISSING", "INTERNAL ERROR", "INVALID REQUEST", "NO FILL", "NETWORK ERROR", "UNKNOWN"};
        // Each Google code maps to -1 with its own message; 99 has no message of its own and gives
        // "UNKNOWN".
        for (int i = 0; i < codes.length; i++) {
            ErrorInfo info = AdErrorMapper.mapErrorCode(codes[i]);
            assertEquals(-1, info.code);
            assertEquals(messages[i], info.message);
        }
    }

    @Test
    public void destroyedAdRefusesToLoad() {
        HostCallback callback = new HostCallback();
        BannerAdApi ad = new FacebookAdFactory().createBannerAd(activity, "slot", "placement", false, callback);
        ad.destroy();
        assertFalse(ad.load("r1"));
        assertFalse(ad.isAdValid());
        shadowOf(Looper.getMainLooper()).idle();
        // A refused load posts no failure either: the callback stays empty after the looper runs.
        assertEquals(emptyList(), callback.take());
    }
}
