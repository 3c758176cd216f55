package app.net.core.call;

import app.net.core.CallEvent;

/**
 * Stand-in for the network core's plug-in interface for call events (the core can't be had here). The core calls
 * onEvent on every plug-in registered with HeyCenter.registerEvent.
 */
public interface CallPlugin {
    void onEvent(CallEvent event, HttpCall call, Object... args);
}
