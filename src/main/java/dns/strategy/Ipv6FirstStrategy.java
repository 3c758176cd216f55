/*
 * Moves non-loopback IPv6 addresses to the front. sortedWith is stable and returns a new list, so
 * [v4a, v6b, v4c] becomes [v6b, v4a, v4c].
 */
package dns.strategy;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.net.InetAddress;
import java.util.List;

public final class Ipv6FirstStrategy implements IpAddressSorter {

    @Override
    public List<InetAddress> sortAddresses(List<? extends InetAddress> inetAddresses) {
        Intrinsics.checkParameterIsNotNull(inetAddresses, "inetAddresses");
        return CollectionsKt.sortedWith(inetAddresses, Ipv6FirstComparator.INSTANCE);
    }
}
