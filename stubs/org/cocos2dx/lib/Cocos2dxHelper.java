package org.cocos2dx.lib;

/**
 * Stand-in for the Cocos2d-x engine's helper (engine code, not part of this project): there is no engine GL thread
 * here, so runOnGLThread runs the task at once on the calling thread.
 */
public class Cocos2dxHelper {
    public static void runOnGLThread(Runnable task) {
        task.run();
    }
}
