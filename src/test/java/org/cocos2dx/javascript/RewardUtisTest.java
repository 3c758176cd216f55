/*
 * Checks which reward-ad status calls RewardUtis sends to the JavaScript engine. It reads the
 * scripts the bridge records once the main looper has run the queued ad answers.
 */
package org.cocos2dx.javascript;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardUtisTest {
    private static final String LOADED = script(Constants.LOAD_STATUS_SUCCESS);
    private static final String FAILED = script(Constants.LOAD_STATUS_FAILED);
    private static final String REWARDED = script(Constants.SHOW_AD_USER);

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Each expected script is the AdManage.InfoToJs call for the reward ad type with the given
     * status.
     */
    private static String script(int status) {
        return "AdManage.InfoToJs(" + Constants.AD_REWARD + "," + status + ")";
    }

    /** The scripts handed to the engine since the last call. */
    private static List<String> scripts() {
        shadowOf(Looper.getMainLooper()).idle();
        // The scripts are copied into a new array first, so the clear that follows does not empty
        // the returned list.
        List<String> scripts = asList(Cocos2dxJavascriptJavaBridge.scripts.toArray(new String[0]));
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        return scripts;
    }

    @Before
    public void clearScripts() {
        // The recorded scripts are static and would otherwise carry over from an earlier test.
        Cocos2dxJavascriptJavaBridge.scripts.clear();
    }

    @Test
    public void loadedAdShowsRewardsAndReloads() {
        RewardUtis.cerateReward(activity);
        assertEquals(asList(LOADED), scripts());
        RewardUtis.showRewar(activity);
        List<String> afterShow = scripts();
        // Showing a loaded ad reports the reward first and a fresh load last.
        assertEquals(REWARDED, afterShow.get(0));
        assertEquals(LOADED, afterShow.get(afterShow.size() - 1));
    }

    @Test
    public void showWithoutReadyAdFailsAndLoads() {
        RewardUtis.cerateReward(activity);
        // There is no idle between create and show, so the posted load answer has not run and the
        // ad is not ready.
        RewardUtis.showRewar(activity);
        List<String> afterShow = scripts();
        assertEquals(FAILED, afterShow.get(0));
        assertEquals(LOADED, afterShow.get(afterShow.size() - 1));
    }
}
