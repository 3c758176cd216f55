/*
 * Rewrites a DNS response according to the address strategy for its host. intercept first lets the
 * rest of the chain resolve the host, then asks the DnsPlugin for the host's strategy name. It
 * shuffles the returned IpInfo entries by weight using the plugin's route index, then filters or
 * reorders each entry's addresses with the chosen sorter. The rebuilt response carries the sorter
 * and the new list, with a TTL of 100, or 120 when the strategy name is empty or no address
 * survives.
 */
package dns.strategy;

import network.dns.core.Logger;
import network.dns.core.interceptor.Interceptor;
import network.dns.core.model.DnsRequest;
import network.dns.core.model.DnsResponse;
import network.dns.core.util.WeightUtil;

import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.httpdns.IpInfo;

/**
 * 实现策略的拦截器
 *
 */
public final class StrategyInterceptor implements Interceptor {
    /**
     * Serves as the fallback TTL and as the marker in the log message: a TTL equal to it is
     * printed as a strategy mismatch.
     */
    private final int defaultTtl;
    private final String TAG;
    private final DnsPlugin ipSwitcherCenter;
    private final Logger logger;

    public StrategyInterceptor(DnsPlugin ipSwitcherCenter, Logger logger) {
        Intrinsics.checkParameterIsNotNull((Object) ipSwitcherCenter, "ipSwitcherCenter");
        this.ipSwitcherCenter = ipSwitcherCenter;
        this.logger = logger;
        this.TAG = "StrategyInterceptor";
        this.defaultTtl = 120;
    }

    /**
     * Returns new IpInfo copies and leaves the input entries untouched. Entries with a null
     * address list, or whose sorted list is empty, are dropped. For example, an entry with [v4a,
     * v6b] under ipv6_only becomes a copy holding [v6b], with v6b as its primary address.
     */
    private final List<IpInfo> applyStrategy(List<IpInfo> list, IpAddressSorter ipAddressSorter) {
        ArrayList<IpInfo> result = new ArrayList<IpInfo>();
        Iterator<IpInfo> iterator = list.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                return result;
            }
            IpInfo ipInfo = iterator.next();
            CopyOnWriteArrayList<InetAddress> addresses = ipInfo.getInetAddressList();
            if (addresses == null) continue;
            List<InetAddress> sorted = ipAddressSorter.sortAddresses(addresses);
            if (sorted == null || sorted.isEmpty()) continue;
            IpInfo copy = this.copyIpInfo(ipInfo);
            copy.setInetAddressList(new CopyOnWriteArrayList<InetAddress>(sorted));
            // first cannot throw here, because empty sorted lists were skipped above.
            copy.setInetAddress(CollectionsKt.first(sorted));
            result.add(copy);
        }
    }

    /**
     * Copies the scalar fields and passes null, null and 0 for the trailing three arguments
     * instead of values from the source. applyStrategy sets the address list and the primary
     * address afterwards.
     */
    private final IpInfo copyIpInfo(IpInfo ipInfo) {
        return new IpInfo(ipInfo.getHost(), ipInfo.getDnsType(), ipInfo.getTtl(), ipInfo.getCarrier(), ipInfo.getIp(), ipInfo.getPort(), ipInfo.getWeight(), ipInfo.getDnUnitSet(), ipInfo.getFailCount(), ipInfo.getFailTime(), ipInfo.getFailMsg(), ipInfo.getExpire(), null, null, 0L);
    }

    @Override
    public DnsResponse intercept(Interceptor.Chain chain) throws UnknownHostException {
        Intrinsics.checkParameterIsNotNull((Object) chain, "chain");
        DnsRequest request = chain.request();
        // The chain runs before any strategy work, so this interceptor only post-processes the
        // resolved response.
        DnsResponse response = chain.proceed(request);
        String strategy = this.ipSwitcherCenter.resolveHost(request.getDomain().getHost());
        int ttl;
        // An empty strategy name matches no case in the factory, so it gets the keep-all sorter
        // and is reported as strategy_unknown.
        if (strategy.length() == 0) {
            ttl = this.defaultTtl;
            IpStatReporter statReporter = this.ipSwitcherCenter.getStatReporter();
            if (statReporter != null) {
                statReporter.reportEvent("strategy_unknown", TuplesKt.to("host", request.getDomain().getHost()), TuplesKt.to("strategy", strategy));
            }
        } else {
            ttl = 100;
        }
        IpAddressSorter ipAddressSorter = IpAddressSorter.StrategyFactory.INSTANCE.forStrategy(strategy);
        Logger logger = this.logger;
        if (logger != null) {
            // The mismatch suffix depends only on ttl, so at this point it is printed exactly when
            // the strategy name was empty.
            Logger.log(logger, this.TAG, "the strategy of host " + request.getDomain().getHost() + " is " + strategy + ' ' + (ttl == this.defaultTtl ? ",strategy miss match" : " "), null, null, 12, null);
        }
        List<IpInfo> list = response.getIpList();
        if (list == null || list.isEmpty()) {
            ttl = this.defaultTtl;
            Logger logger2 = this.logger;
            if (logger2 != null) {
                Logger.log(logger2, this.TAG, "unavailable host:" + request.getDomain().getHost() + ", cannot get any ip address", null, null, 12, null);
            }
        } else {
            Logger logger3 = this.logger;
            if (logger3 != null) {
                Logger.log(logger3, this.TAG, "before random weight: " + list, null, null, 12, null);
            }
            // applyStrategy walks this list after the call, so the copies follow whatever order
            // shuffleByWeight leaves in it.
            WeightUtil.shuffleByWeight(list, new RouteIndexFunction());
            Logger logger4 = this.logger;
            if (logger4 != null) {
                Logger.log(logger4, this.TAG, "after random weight: " + list, null, null, 12, null);
            }
        }
        // A null IP list is treated as empty, so applyStrategy still runs and the path below for a
        // missed strategy is taken.
        List list2 = CollectionsKt.toMutableList(this.applyStrategy(list == null ? new ArrayList<IpInfo>() : list, ipAddressSorter));
        // An empty input list also reaches this branch, so that case logs the unavailable host
        // twice and also reports strategy_missed.
        if (list2 == null || list2.isEmpty()) {
            ttl = this.defaultTtl;
            Logger logger5 = this.logger;
            if (logger5 != null) {
                Logger.log(logger5, this.TAG, "unavailable host:" + request.getDomain().getHost() + ", cannot get any ip address", null, null, 12, null);
            }
            IpStatReporter statReporter = this.ipSwitcherCenter.getStatReporter();
            if (statReporter != null) {
                statReporter.reportEvent("strategy_missed", TuplesKt.to("host", request.getDomain().getHost()), TuplesKt.to("strategy", strategy));
            }
        }
        DnsResponse.Builder builder = response.newBuilder();
        builder.setTtl(ttl);
        builder.setStrategy(ipAddressSorter);
        builder.setIpList(list2);
        return builder.build();
    }

    public final DnsPlugin getIpSwitcherCenter() {
        return this.ipSwitcherCenter;
    }

    /**
     * Passed to WeightUtil.shuffleByWeight to map an IP string to the plugin's route index for
     * that address.
     */
    final class RouteIndexFunction extends Lambda<Integer> implements kotlin.jvm.functions.Function1<String, Integer> {
        RouteIndexFunction() {
            super(1);
        }

        public final int routeIndexOf(String string) {
            Intrinsics.checkParameterIsNotNull(string, "ip");
            return getIpSwitcherCenter().getRouteIndex(string);
        }

        @Override
        public Integer invoke(String p1) {
            return this.routeIndexOf(p1);
        }
    }
}
