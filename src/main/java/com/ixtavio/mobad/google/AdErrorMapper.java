/*
 * Turns an ad SDK load-failure code into the ErrorInfo that the ad wrappers pass to their
 * load-fail callbacks.
 */
package com.ixtavio.mobad.google;

public class AdErrorMapper {

    /**
     * Every case returns code -1 and only the message differs, so an unlisted code such as 4
     * yields UNKNOWN.
     */
    public static ErrorInfo mapErrorCode(int errorCode) {
        switch(errorCode) {
            case 8:
                return new ErrorInfo(-1, "APP ID MISSING");
            case 0:
                return new ErrorInfo(-1, "INTERNAL ERROR");
            case 1:
                return new ErrorInfo(-1, "INVALID REQUEST");
            case 3:
                return new ErrorInfo(-1, "NO FILL");
            case 2:
                return new ErrorInfo(-1, "NETWORK ERROR");
            default:
                return new ErrorInfo(-1, "UNKNOWN");
        }
    }
}
