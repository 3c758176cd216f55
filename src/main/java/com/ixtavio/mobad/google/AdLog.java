/*
 * Static logging helpers that send every message to LogTool under the single tag gg_log, including
 * the code and message of ad errors.
 */
package com.ixtavio.mobad.google;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.ixtavio.cmn.base.log.LogTool;

public class AdLog {
    public static final void log(String msg){
        LogTool.log("gg_log", msg);
    }

    /**
     * Builds prefix:code,msg:message; if reading the error throws, for example on a null adError,
     * it logs "log fail" with the exception instead of passing it to the caller.
     */
    public static final void logAdError(String prefix,AdError adError){
        try{
            LogTool.log("gg_log", prefix+":"+adError.getCode()+",msg:"+adError.getMessage());
        }catch (Exception ex){
            LogTool.log("gg_log", "log fail", ex);
        }
    }

    /**
     * Same format and fallback as logAdError, for load errors.
     */
    public static final void logLoadError(String prefix,LoadAdError adError){
        try{
            LogTool.log("gg_log", prefix+":"+adError.getCode()+",msg:"+adError.getMessage());
        }catch (Exception ex){
            LogTool.log("gg_log", "log fail", ex);
        }
    }

    public static final void logException(String msg,Exception ex){
        LogTool.log("gg_log", msg, ex);
    }
}
