package com.ixtavio.cmn.base.log;

import android.util.Log;

/**
 * Stand-in for the ad mediation host's log tool (the host that loads the ad adapters as plug-ins is not part of
 * this project): each line goes to android.util.Log under the caller's tag.
 */
public class LogTool {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }
}
