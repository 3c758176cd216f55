/*
 * Moves non-loopback IPv4 addresses to the front. sortedWith is stable and returns a new list, so
 * [v6a, v4b, v6c] becomes [v4b, v6a, v6c].
 */
package dns.strategy;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.net.InetAddress;
import java.util.List;

public final class Ipv4FirstStrategy implements IpAddressSorter {

    @Override
    public List<InetAddress> sortAddresses(List<? extends InetAddress> inetAddresses) {
        Intrinsics.checkParameterIsNotNull(inetAddresses, "inetAddresses");
        return CollectionsKt.sortedWith(inetAddresses, Ipv4FirstComparator.INSTANCE);
    }
}
