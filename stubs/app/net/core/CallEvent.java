package app.net.core;

/**
 * Stand-in for the network core's call event kinds (the core can't be had here). The core hands each event to the
 * registered plug-ins; CONNECTION_FAILED carries the InetSocketAddress that could not be connected to.
 */
public enum CallEvent {
    CONNECTION_FAILED
}
