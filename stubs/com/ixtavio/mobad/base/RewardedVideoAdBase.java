package com.ixtavio.mobad.base;

import com.ixtavio.mobad.api.reward.RewardedVideoAdApi;
import com.ixtavio.mobad.api.reward.RewardedVideoAdCallback;

/**
 * Stand-in for the ad mediation host's rewarded video ad base (the host that loads the ad adapters as plug-ins is
 * not part of this project): show dispatches to the adapter's doShow, and the adapter's notify calls reach the
 * host's callback.
 */
public abstract class RewardedVideoAdBase extends AdBase implements RewardedVideoAdApi {
    private final RewardedVideoAdCallback callback;

    public RewardedVideoAdBase(int loadTimeout, RewardedVideoAdCallback callback) {
        super(loadTimeout);
        this.callback = callback;
    }

    public int getPlayMode() {
        return 0;
    }

    public int getRewardType() {
        return 0;
    }

    /** Shows a loaded ad; false if none is loaded. A shown ad is used up. */
    @Override
    public boolean show() {
        if (getStatus() != LOADED || !doShow(true)) {
            return false;
        }
        setStatus(IDLE);
        return true;
    }

    protected abstract boolean doShow(boolean hasLoad);

    protected void notifyLoadSuccess() {
        if (endLoad(LOADED)) {
            callback.onLoadSuccess();
        }
    }

    @Override
    protected void notifyLoadFail(int code, String msg) {
        if (endLoad(FAILED)) {
            callback.onLoadFail(code, msg);
        }
    }

    protected void notifyOpen() {
        if (!isDestroyed()) {
            callback.onOpen();
        }
    }

    protected void notifyClick(long time) {
        if (!isDestroyed()) {
            callback.onClick(time);
        }
    }

    protected void notifyExpose() {
        if (!isDestroyed()) {
            callback.onExpose();
        }
    }

    protected void notifyVideoStart() {
        if (!isDestroyed()) {
            callback.onVideoStart();
        }
    }

    protected void notifyVideoComplete() {
        if (!isDestroyed()) {
            callback.onVideoComplete();
        }
    }

    protected void notifyPlayComplete(long time) {
        if (!isDestroyed()) {
            callback.onPlayComplete(time);
        }
    }

    protected void notifyVideoClose(long time) {
        if (!isDestroyed()) {
            callback.onVideoClose(time);
        }
    }

    protected void notifyReward(Object... args) {
        if (!isDestroyed()) {
            callback.onReward(args);
        }
    }

    protected void notifyClose() {
        if (!isDestroyed()) {
            callback.onClose();
        }
    }
}
