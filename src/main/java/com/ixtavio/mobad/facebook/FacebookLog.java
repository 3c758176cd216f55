/*
 * Sends network log lines under one fixed tag; error logging adds code and message, and logs the
 * exception instead if building that text throws.
 */
package com.ixtavio.mobad.facebook;

import com.facebook.ads.AdError;
import com.ixtavio.cmn.base.log.LogTool;

public class FacebookLog {
    public static final String TAG = "fb_log";

    public static final void log(String msg) {
        LogTool.log(TAG, msg);
    }

    public static final void logError(String msg, AdError error) {
        try {
            LogTool.log(TAG, msg + ":" + error.getErrorCode() + ",msg:" + error.getErrorMessage());
        } catch (Exception e) {
            LogTool.log(TAG, "log fail", e);
        }
    }
}
