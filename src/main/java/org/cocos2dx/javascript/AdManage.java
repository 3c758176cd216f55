package org.cocos2dx.javascript;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class AdManage {

    /**
     * Hands an ad's kind and status to the script side's AdManage.InfoToJs. Scripts run on the engine's GL thread,
     * so the call is evaluated there, not on the calling (UI) thread.
     */
    public static void InfoToJs(final int adType, final int status) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("AdManage.InfoToJs(" + adType + "," + status + ")");
            }
        });
    }
}
