package com.heytap.nearx.taphttp.statitics;

/**
 * Stand-in for the network core's statistics helper (the core can't be had here): only the app code that a plug-in
 * hands to its stat reporter. The value is this stand-in's own.
 */
public final class HttpStatHelper {
    public static final int APP_CODE = 1;

    private HttpStatHelper() {
    }
}
