package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.cocos2dx.javascript.Constants;
import org.cocos2dx.javascript.RewardUtis;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the game's script asking RewardUtis for rewarded videos (the ad SDK and the engine bridge are the
 * stand-ins in stubs/); the bridge prints each script the Java side hands back, between RewardUtis's own log lines.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardUtisExample {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowLog.stream = System.out;
        System.out.println("InfoToJs(kind, status): rewarded video=" + Constants.AD_REWARD + "; loaded="
                + Constants.LOAD_STATUS_SUCCESS + ", failed=" + Constants.LOAD_STATUS_FAILED + ", reward earned="
                + Constants.SHOW_AD_USER + ", clicked=" + Constants.SHOW_AD_CLICK);
        System.out.println("-- cerateReward");
        RewardUtis.cerateReward(activity);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("-- showRewar, ad ready");
        RewardUtis.showRewar(activity);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("-- cerateReward, then showRewar before the ad is ready");
        RewardUtis.cerateReward(activity);
        RewardUtis.showRewar(activity);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowLog.stream = null;
    }
}
