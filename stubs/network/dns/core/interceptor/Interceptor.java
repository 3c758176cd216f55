package network.dns.core.interceptor;

import network.dns.core.model.DnsRequest;
import network.dns.core.model.DnsResponse;

import java.net.UnknownHostException;

/**
 * Stand-in for the network core's lookup interceptor (the core can't be had here). HeyCenter runs a lookup through
 * its interceptors in the order they were added; each gets a chain whose proceed hands the request on to the next
 * one, and the last proceed asks the system resolver.
 */
public interface Interceptor {
    DnsResponse intercept(Chain chain) throws UnknownHostException;

    interface Chain {
        DnsRequest request();

        DnsResponse proceed(DnsRequest request) throws UnknownHostException;
    }
}
