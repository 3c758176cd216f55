package com.ixtavio.mobad.base;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ad mediation host's common ad base (the host that loads the ad adapters as plug-ins is not part
 * of this project): the load status, the load timeout and the dispatch of load to the adapter's doLoad. Status 2
 * means loaded. A load's answer counts only while that load runs, so a late or repeated answer, one after the
 * timeout and one after destroy never reach the host; after destroy no event reaches it.
 */
abstract class AdBase {
    static final int IDLE = 0;
    static final int LOADING = 1;
    static final int LOADED = 2;
    static final int FAILED = 3;
    static final int DESTROYED = 4;

    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int loadTimeout;
    private volatile int status = IDLE;
    private final Runnable timeoutTask = () -> notifyLoadFail(-1, "load timeout");

    /** loadTimeout: ms a load may take before it fails; 0 for none. */
    AdBase(int loadTimeout) {
        this.loadTimeout = loadTimeout;
    }

    public int getStatus() {
        return status;
    }

    void setStatus(int status) {
        this.status = status;
    }

    boolean isDestroyed() {
        return status == DESTROYED;
    }

    public boolean isAdValid() {
        return status == LOADED;
    }

    public int getEcpm() {
        return 0;
    }

    public int getMode() {
        return 0;
    }

    /** Starts a load unless one runs or the ad is destroyed; the answer comes through the callback. */
    public boolean load(String requestId) {
        if (status == LOADING || status == DESTROYED) {
            return false;
        }
        status = LOADING;
        if (loadTimeout > 0) {
            mainHandler.postDelayed(timeoutTask, loadTimeout);
        }
        return doLoad(requestId);
    }

    protected abstract boolean doLoad(String requestId);

    /** Cancels the load timeout. */
    protected void markLoadFinished() {
        mainHandler.removeCallbacks(timeoutTask);
    }

    /** Ends the running load with the given status; false if no load runs. */
    boolean endLoad(int result) {
        markLoadFinished();
        if (status != LOADING) {
            return false;
        }
        status = result;
        return true;
    }

    protected abstract void notifyLoadFail(int code, String msg);

    public void destroy() {
        markLoadFinished();
        status = DESTROYED;
    }
}
