package com.heytap.nearx.taphttp.core;

import android.content.Context;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.net.core.CallEvent;
import app.net.core.call.CallPlugin;
import app.net.core.call.HttpCall;
import network.dns.core.Logger;
import network.dns.core.interceptor.Interceptor;
import network.dns.core.model.DnsRequest;
import network.dns.core.model.DnsResponse;
import okhttp3.httpdns.IpInfo;

/**
 * Stand-in for the network core's center, the host that plug-ins are installed into (the core can't be had here).
 * It does the host's part: holds the lookup interceptors, runs a lookup through them with the system resolver
 * (InetAddress) at the chain's end, and hands call events to the registered plug-ins.
 */
public class HeyCenter {
    /** The system resolver tells no ttl; this is the JDK's default time for keeping a looked-up name. */
    private static final int SYSTEM_TTL = 30;

    private final Context context;
    private final Logger logger;
    private final List<Interceptor> lookupInterceptors = new CopyOnWriteArrayList<>();
    private final List<CallPlugin> plugins = new CopyOnWriteArrayList<>();

    public HeyCenter(Context context, Logger logger) {
        this.context = context;
        this.logger = logger;
    }

    public Context getContext() {
        return context;
    }

    public Logger getLogger() {
        return logger;
    }

    public void addLookupInterceptors(Interceptor interceptor) {
        lookupInterceptors.add(interceptor);
    }

    public void registerEvent(CallPlugin plugin) {
        plugins.add(plugin);
    }

    /** Nothing registers components with this stand-in, so none is found. */
    public <T> T getComponent(Class<T> type) {
        return null;
    }

    /** Looks host up through the interceptors, in the order they were added, and then the system resolver. */
    public DnsResponse lookup(String host) throws UnknownHostException {
        DnsRequest request = new DnsRequest(host);
        return new LookupChain(0, request).proceed(request);
    }

    /** Hands a call event to every registered plug-in, as the core does when a call reaches that point. */
    public void dispatch(CallEvent event, HttpCall call, Object... args) {
        for (CallPlugin plugin : plugins) {
            plugin.onEvent(event, call, args);
        }
    }

    private final class LookupChain implements Interceptor.Chain {
        private final int index;
        private final DnsRequest request;

        LookupChain(int index, DnsRequest request) {
            this.index = index;
            this.request = request;
        }

        @Override
        public DnsRequest request() {
            return request;
        }

        @Override
        public DnsResponse proceed(DnsRequest request) throws UnknownHostException {
            if (index < lookupInterceptors.size()) {
                return lookupInterceptors.get(index).intercept(new LookupChain(index + 1, request));
            }
            String host = request.getDomain().getHost();
            List<IpInfo> ipList = new ArrayList<>();
            for (InetAddress address : InetAddress.getAllByName(host)) {
                ipList.add(new IpInfo(host, 0, SYSTEM_TTL, "", address.getHostAddress(), 0, 1, "", 0, 0L, "",
                        System.currentTimeMillis() + SYSTEM_TTL * 1000L, address,
                        new CopyOnWriteArrayList<>(Collections.singletonList(address)), 0L));
            }
            return new DnsResponse(ipList, SYSTEM_TTL, null);
        }
    }
}
