package com.heytap.nearx.taphttp.statitics;

/**
 * Stand-in for the network core's statistics callback (the core can't be had here). A plug-in may ask the core for
 * one; this stand-in's core registers none, and the IP-strategy plug-in only keeps what it gets.
 */
public interface StatisticCallback {
}
