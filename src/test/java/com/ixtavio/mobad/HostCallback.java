/*
 * Records every callback of the four ad callback interfaces as a string in one list, in the order
 * of the calls, so tests can compare whole sequences. Overloads are told apart by what follows the
 * name: the count of native items, the click time, or the number of reward arguments.
 */
package com.ixtavio.mobad;

import com.ixtavio.mobad.api.banner.BannerAdCallback;
import com.ixtavio.mobad.api.interstitial.InterstitialAdCallback;
import com.ixtavio.mobad.api.nativead.NativeAdItem;
import com.ixtavio.mobad.api.nativead.NativeTemplateAdCallback;
import com.ixtavio.mobad.api.reward.RewardedVideoAdCallback;

import java.util.ArrayList;
import java.util.List;

/** The mediation host's side of one ad's callbacks: records each call as it comes. */
public class HostCallback implements BannerAdCallback, InterstitialAdCallback, RewardedVideoAdCallback,
        NativeTemplateAdCallback {
    /**
     * Filled in order of arrival; the tests read it on the same thread, after idling the main
     * looper.
     */
    private final List<String> events = new ArrayList<>();

    /** The calls since the last take. */
    public List<String> take() {
        // Copies, then clears, so each take returns only the calls since the last one, and later
        // calls do not change the list already returned.
        List<String> taken = new ArrayList<>(events);
        events.clear();
        return taken;
    }

    @Override public void onLoadSuccess() { events.add("onLoadSuccess"); }
    /**
     * One item gives "onLoadSuccess(1 item)"; the word stays singular for any count.
     */
    @Override public void onLoadSuccess(List<NativeAdItem> items) { events.add("onLoadSuccess(" + items.size() + " item)"); }
    @Override public void onLoadFail(int code, String msg) { events.add("onLoadFail(" + code + "," + msg + ")"); }
    @Override public void onOpen() { events.add("onOpen"); }
    @Override public void onShow() { events.add("onShow"); }
    @Override public void onClick() { events.add("onClick"); }
    @Override public void onClick(long time) { events.add("onClick(" + time + ")"); }
    @Override public void onClick(NativeAdItem item) { events.add("onClick(item)"); }
    @Override public void onExpose() { events.add("onExpose"); }
    @Override public void onExpose(NativeAdItem item) { events.add("onExpose(item)"); }
    @Override public void onVideoStart() { events.add("onVideoStart"); }
    @Override public void onVideoComplete() { events.add("onVideoComplete"); }
    @Override public void onPlayComplete(long time) { events.add("onPlayComplete(" + time + ")"); }
    @Override public void onVideoClose(long time) { events.add("onVideoClose(" + time + ")"); }
    /**
     * Records only the number of arguments: a call with none gives "onReward(0 arg)".
     */
    @Override public void onReward(Object... args) { events.add("onReward(" + args.length + " arg)"); }
    @Override public void onClose() { events.add("onClose"); }
}
