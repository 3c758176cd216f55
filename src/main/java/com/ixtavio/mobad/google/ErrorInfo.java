package com.ixtavio.mobad.google;

/**
 * Immutable pair of an error code and message, handed to the load-fail callbacks.
 */
public class ErrorInfo {
    public final int code;
    public final String message;
    public ErrorInfo(int code,String message){
        this.code = code;
        this.message = message;
    }
}
