package app.net.core.call;

/**
 * Stand-in for the network core's call (the core can't be had here): the call an event belongs to. Plug-ins only
 * receive it.
 */
public class HttpCall {
}
