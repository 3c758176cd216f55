package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Cocos2d-x engine's Java-to-script bridge (native engine code, not part of this project): instead
 * of evaluating a script in the engine's JavaScript VM, evalString records it in {@link #scripts} and prints it.
 */
public class Cocos2dxJavascriptJavaBridge {
    /** Every script handed to evalString, oldest first. */
    public static final List<String> scripts = new CopyOnWriteArrayList<>();

    public static void evalString(String script) {
        scripts.add(script);
        System.out.println("evalString: " + script);
    }
}
